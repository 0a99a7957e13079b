/*
 * Handles the one adhoc message that pairs a comma-separated list of asset ids with a single asset
 * type, appending them to a parallel key list and value list. execute dispatches on the message
 * UID, and the handler reads both lists through getListParameter. That helper returns a fresh,
 * trimmed ArrayList, so appending never alters the lists held by the request. The grown lists go
 * back on an ack under newKeylist and newValuelist.
 */
package com.sysavio.workflow.device.adhoc.action;

import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class AdhocVariableFunctionsExecutor {
    private static final Logger logger = Logger.getLogger(AdhocVariableFunctionsExecutor.class);
    private static final String REGEX = ",";

    /**
     * This method executes the messages given.
     */
    public static WorkflowMessage execute(WorkflowMessage message) {
        String UID = message.getMessageUID().getUID();

        // Only PUT_ASSET_ID_AND_ASSET_TYPE_INTO_LIST is handled here; any other UID raises a
        // RuntimeException rather than a nack.
        if (UID.equals(AdhocActionConstants.PUT_ASSET_ID_AND_ASSET_TYPE_INTO_LIST)) {
            return putAssetIdAndAssetTypeIntoList(message);
        } else {
            throw new RuntimeException("Message UID \"" + UID + "\" cannot be processed.");
        }
    }

    private static WorkflowMessage putAssetIdAndAssetTypeIntoList(WorkflowMessage message) {
        //Get inputs
        List<String> keylist = getListParameter(message, "keylist");
        List<String> valuelist = getListParameter(message, "valuelist");
        //this is comma separated list
        String assetIds = message.getValue("assetIds");
        String assetType = message.getValue("assetType");
        //Process
        for (String assetId : getList(assetIds)) {
            // Every asset id gets the same asset type at the same position: for assetIds "a1, a2"
            // and type T, keys gain [a1, a2] and values gain [T, T].
            keylist.add(assetId);
            valuelist.add(assetType);
        }
        //Create response
        WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
        responseMessage.putValue("newKeylist", keylist);
        responseMessage.putValue("newValuelist", valuelist);

        return responseMessage;
    }

    private static ArrayList<String> getList(List<String> list) {
        ArrayList<String> array = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            array.add(list.get(i).trim());
        }
        return array;
    }

    private static ArrayList<String> getList(String string) {
        // Null, empty or blank input yields an empty list; "a, b ,c" splits to [a, b, c], and ","
        // alone splits to no items.
        if (string == null || string.trim().isEmpty()) {
            return new ArrayList<String>();
        }
        String[] array = string.split(REGEX);
        if (array == null || array.length == 0) {
            return new ArrayList<String>();
        }
        ArrayList<String> arrayList = new ArrayList<String>();
        for (int i = 0; i < array.length; i++) {
            arrayList.add(array[i].trim());
        }
        return arrayList;
    }

    private static List<String> getListParameter(WorkflowMessage message, String name) {
        try {
            // A null value, a non-list value or a non-string element makes the cast, size or trim
            // fail, and the catch turns that into an empty list.
            return getList((List<String>) message.getParameterValue(name));
        } catch (Exception e) {
            return new ArrayList<String>();
        }
    }

}
