/*
 * Carries out the studio variable-function operations on workflow messages. These include copying
 * values between variables; adding, removing, sorting, searching and joining string lists; looking
 * up and appending key-value pairs kept as two parallel lists; logging a variable; and writing a
 * template-creation control message to a file. execute picks the handler by comparing the message
 * UID against Constants in turn. Most handlers start from an ack built from the request, read
 * inputs through the helper methods, and put results on that ack. If anything throws, they turn
 * the ack into a nack carrying error-message. The list helpers return new trimmed ArrayLists, so
 * handlers edit copies rather than the request's lists.
 */
package com.sysavio.workflow.device.studio.action;

import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class VariableFunctionsExecutor {
	private static final Logger logger = Logger.getLogger(VariableFunctionsExecutor.class);
    /**
     * Parameter and result names read from requests and written to responses; several handlers
     * share them, so renaming one changes the contract of every operation using it.
     */
    private static final String STRING = "string";
    private static final String LIST = "list";
    /**
     * Separator for splitting comma-separated strings into lists and for joining lists back into
     * one string.
     */
    private static final String REGEX = ",";
    /**
     * Key under which a nack carries the exception message.
     */
    private static final String ERROR_MESSAGE = "error-message";
    private static final String NEW_LIST = "newlist";
    private static final String REMOVE_LIST = "removeList";
    private static final String KEY_LIST = "keylist";
    private static final String VALUE_LIST = "valuelist";
    private static final String NEW_KEY_LIST = "newKeylist";
    private static final String NEW_VALUE_LIST = "newValuelist";
    private static final String FROM = "from";
    private static final String TO= "to";
    private static final String INDEX = "index";

    /**
	 * This method executes the messages given.
	 */
	public static WorkflowMessage execute(WorkflowMessage message){
		String UID = message.getMessageUID().getUID();
		
		if (UID.equals(Constants.ADD_STRING_TO_LIST)) {
			return addStringToList(message);
		} else if (UID.equals(Constants.ADD_UNIQUE_STRING_TO_LIST)) {
			return addUniqueStringToList(message);
		} else if (UID.equals(Constants.COPY_INT_VARIABLES)) {
			return copyIntVariables(message);
		} else if (UID.equals(Constants.COPY_LIST_VARIABLE)) {
			return copyListVariable(message);
		} else if (UID.equals(Constants.COPY_MIXED_VARIABLES)) {
			return copyMixedVariables(message);
		} else if (UID.equals(Constants.COPY_STRING_VARIABLES)) {
			return copyStringVariables(message);
		} else if (UID.equals(Constants.DELETE_ITEM_FROM_LIST_AT_INDEX)) {
			return deleteItemFromListAtIndex(message);
		} else if (UID.equals(Constants.DELETE_STRING_FROM_LIST)) {
			return deleteStringFromList(message);
		} else if (UID.equals(Constants.COPY_STRING_VARIABLE)|| UID.equals(Constants.STRING_TO_URL)) {
			return copyStringVariable(message);
		} else if (UID.equals(Constants.LIST_CONTAINS)) {
            return listContains(message);
        } else if (UID.equals(Constants.JOIN_LIST)) {
            return joinList(message);
        }else if (UID.equals(Constants.LOG_VARIABLE)) {
            return logVariable(message);
        } else if (UID.equals(Constants.TRIGGER_TEMPLATE)) {
            return triggerTemplate(message);
        } else if (UID.equals(Constants.GET_MAP_VALUE_FROM_LIST)) {
            return getMapValueFromList(message);
        } else if (UID.equals(Constants.PUT_MAP_VALUE_INTO_LIST)) {
            return putMapValueIntoList(message);
        } else if (UID.equals(Constants.SORT_LIST)) {
            return sortList(message);
        } else if (UID.equals(Constants.DELETE_FROM_LIST)) {
            return deleteFromList(message);
        } else {
			// A UID without a branch here throws instead of producing a nack, even when Constants
			// lists it.
			throw new RuntimeException("Message UID \""+UID+"\" cannot be processed.");
		}
	}

    /**
     * Builds a WPCL control message that asks for a template to be created and writes it as an XML
     * file; the ack only confirms the file was written.
     */
    private static WorkflowMessage triggerTemplate(WorkflowMessage message) {
        WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);

        try {
            //create wpcl string
            String wpcl = "<WFSMessage MessageOrigin=\"55\" RequestKey=\"55\" Type=\"control\" UID=\"120106\">\n" +
                    "\t<Command Name=\"create\">\n";

            //set priority of new template
            String priority = message.getValue("priority");
            // Priority is optional, and its CommandParameter is left out when it is null or empty.
            if (priority != null && priority.length() > 0) {
                wpcl += "\t\t<CommandParameter Name=\"priority\" Value=\"" + escapeXml(priority) + "\"/>\n";
            }

            String templateName = message.getValue("templateName");
            // The template name is always written; escapeXml keeps quotes and angle brackets in it
            // from breaking the attribute.
            wpcl += "\t\t<CommandParameter Name=\"_template\" Value=\"" + escapeXml(templateName) + "\"/>\n" +
                    "\t</Command>\n" +
                    "\t<MessageBody>\n" +
                    "\t\t<ParameterList>\n";

            String titleId = message.getValue("titleId");
            // titleId and providerId are emitted only when non-empty; a null value makes length()
            // throw, which ends in a nack.
            if (titleId.length() > 0) {
                wpcl += "\t\t\t<Parameter DataType=\"String\" Name=\"titleId\">\n" +
                        "\t\t\t\t<Value>" + escapeXml(titleId) + "</Value>\n" +
                        "\t\t\t</Parameter>\n";
            }

            String providerId = message.getValue("providerId");
            if (providerId.length() > 0) {
                wpcl += "\t\t\t<Parameter DataType=\"String\" Name=\"providerId\">\n" +
                        "\t\t\t\t<Value>" + escapeXml(providerId) + "</Value>\n" +
                        "\t\t\t</Parameter>\n";
            }

            //up to 11 params
            String name = null;
            String value = null;
            // Indices 1 through 11 are tried, and a pair is written only when its name is
            // non-empty, so a value without a name is dropped. Gaps are allowed: names 1 and 3
            // alone give two parameters.
            for (int i = 1; i < 12; i++) {
                name = message.getValue("parameterName" + i);
                value = message.getValue("parameterValue" + i);
                if (name != null && name.length() > 0) {
                    wpcl += "\t\t\t<Parameter DataType=\"String\" Name=\"" + escapeXml(name) + "\">\n" +
                            "\t\t\t\t<Value>" + escapeXml(value) + "</Value>\n" +
                            "\t\t\t</Parameter>\n";
                }
            }

            wpcl += "\t\t</ParameterList>\n" +
                    "\t</MessageBody>\n" +
                    "\t<Source Name=\"Trigger Template\">\n" +
                    "\t\t<URL>127.0.0.1</URL>\n" +
                    "\t</Source>\n" +
                    "</WFSMessage>\n";

            //write wpcl to xml file in MQ inbox directory
            Long timestamp = System.currentTimeMillis();
            UUID uuid = UUID.randomUUID();
            logger.debug(wpcl);
            // The millisecond timestamp plus a random UUID keeps file names distinct even for
            // calls in the same millisecond; a missing or unwritable directory throws
            // FileNotFoundException, which becomes a nack.
            PrintWriter writer = new PrintWriter("/opt/sysavio/cms/workflow/mq/" + timestamp + "-" + uuid + ".xml");
            writer.write(wpcl);
            writer.close();
        } catch(Exception e) {
            logger.error("VariableFunctionsExecutor.triggerTemplate() encountered error!",e);
            // Any failure turns the prepared ack into a nack carrying the exception text; values
            // already put on it stay there.
            responseMessage.setType(MessageType.nack);
            responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
        }
        return responseMessage;
    }

    private static WorkflowMessage logVariable(WorkflowMessage message) {
        WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
        try {
            String name = message.getValue("name");
            String value = message.getValue("value");
            // The level name is upper-cased so "info" works. log4j's Level.toLevel falls back to
            // DEBUG for a name it does not recognise, and a null level throws and gives a nack.
            String level = message.getValue("level").toUpperCase();
            logger.log(Level.toLevel(level), "Variable \"" + name + "\" = " + value);
        }
        catch (Exception e) {
            logger.error("VariableFunctionsExecutor.logVariable() encountered error!",e);
            responseMessage.setType(MessageType.nack);
            responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
        }

        return responseMessage;
    }

    private static WorkflowMessage joinList(WorkflowMessage message) {
        WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
        try {
            List<String> list = getListParameter(message, LIST);
            // Elements are joined with commas, so [a, b] gives "a,b" and an empty list gives an
            // empty string; getList on that string rebuilds the list unless an element itself
            // holds a comma.
            responseMessage.putValue(STRING, String.join(REGEX, list));
        }
        catch (Exception e) {
            logger.error("VariableFunctionsExecutor.joinList() encountered error!",e);
            responseMessage.setType(MessageType.nack);
            responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
        }
        return responseMessage;
    }

    private static WorkflowMessage listContains(WorkflowMessage message) {
        WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
        try {
            List<String> list = getListParameter(message, LIST);
            // The string is a regular expression that must match a whole element, not part of one;
            // an invalid pattern throws and gives a nack.
            Pattern pattern = Pattern.compile(message.getValue(STRING));
            boolean found = false;
            for (int i = 0; i < list.size(); i++) {
                // The first matching position is reported: for list [a1, b2] and pattern b\d the
                // index is 1, and no match gives -1.
                if (pattern.matcher(list.get(i)).matches()) {
                    responseMessage.putValue(INDEX, Integer.valueOf(i));
                    found = true;
                    break;
                }
            }
            if (!found) {
                responseMessage.putValue(INDEX, Integer.valueOf(-1));
            }
        }
        catch (Exception e) {
            logger.error("VariableFunctionsExecutor.listContains() encountered error!",e);
            responseMessage.setType(MessageType.nack);
            responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
        }
        return responseMessage;
    }

    private static WorkflowMessage copyStringVariable(WorkflowMessage message) {
		WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
		try {
			// No conversion happens; the from value is put under to exactly as read.
			responseMessage.putValue(TO, message.getValue(FROM));
		} catch (Exception e) {
			logger.error("VariableFunctionsExecutor.copyStringVariable() encountered error!",e);
        	responseMessage.setType(MessageType.nack);
        	responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
		}
		return responseMessage;
	}

    private static WorkflowMessage deleteStringFromList(WorkflowMessage message) {
        WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
        try {
            List<String> list = getListParameter(message, LIST);
            // remove(Object) drops only the first equal element, so [a, b, a] without a gives [b,
            // a]; an absent string leaves the list unchanged.
            list.remove(message.getValue(STRING));
            responseMessage.putValue(NEW_LIST, list);
        }
        catch (Exception e) {
            logger.error("VariableFunctionsExecutor.deleteStringFromList() encountered error!",e);
            responseMessage.setType(MessageType.nack);
            responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
        }
        return responseMessage;
    }

    private static WorkflowMessage deleteItemFromListAtIndex(WorkflowMessage message) {
        WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
		try {
            List<String> list = getListParameter(message, LIST);
            // The int argument selects the remove(int) overload, so this removes by position, not
            // by value. A bad, missing or out of range index gives a nack.
            list.remove(getIntParameter(message, INDEX));
            responseMessage.putValue(NEW_LIST, list);
		}
		catch (Exception e) {
			logger.error("VariableFunctionsExecutor.deleteItemFromListAtIndex() encountered error!",e);
        	responseMessage.setType(MessageType.nack);
        	responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
		}
		return responseMessage;
	}

    private static WorkflowMessage copyStringVariables(WorkflowMessage message) {
		WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
		try {
			responseMessage.putValue("to1", message.getValue("from1"));
			responseMessage.putValue("to2", message.getValue("from2"));
			responseMessage.putValue("to3", message.getValue("from3"));
			responseMessage.putValue("to4", message.getValue("from4"));
			responseMessage.putValue("to5", message.getValue("from5"));
		} catch (Exception e) {
			logger.error("VariableFunctionsExecutor.copyStringVariables() encountered error!",e);
        	responseMessage.setType(MessageType.nack);
        	responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
		}
		return responseMessage;
	}

    private static WorkflowMessage copyMixedVariables(WorkflowMessage message) {
		WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
		try {
			responseMessage.putValue("toint1", message.getValue("fromint1"));
			responseMessage.putValue("toint2", message.getValue("fromint2"));
			responseMessage.putValue("toint3", message.getValue("fromint3"));
			responseMessage.putValue("tostring1", message.getValue("fromstring1"));
			responseMessage.putValue("tostring2", message.getValue("fromstring2"));
			responseMessage.putValue("tostring3", message.getValue("fromstring3"));
		} catch (Exception e) {
			logger.error("VariableFunctionsExecutor.copyMixedVariables() encountered error!",e);
        	responseMessage.setType(MessageType.nack);
        	responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
		}
		return responseMessage;
	}

    private static WorkflowMessage copyListVariable(WorkflowMessage message) {
		WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
		try {
			// The from list is trimmed and copied into a new list before being put under to; an
			// unreadable from gives an empty list rather than a nack.
			responseMessage.putValue(TO, getListParameter(message, FROM));
		} catch (Exception e) {
			logger.error("VariableFunctionsExecutor.copyListVariable() encountered error!",e);
        	responseMessage.setType(MessageType.nack);
        	responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
		}
		return responseMessage;
	}

    private static WorkflowMessage copyIntVariables(WorkflowMessage message) {
		WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
		try {
			// Values are passed through without parsing, the same as the string copy, so a
			// non-numeric value is not rejected here.
			responseMessage.putValue("to1", message.getValue("from1"));
			responseMessage.putValue("to2", message.getValue("from2"));
			responseMessage.putValue("to3", message.getValue("from3"));
			responseMessage.putValue("to4", message.getValue("from4"));
			responseMessage.putValue("to5", message.getValue("from5"));
		} catch (Exception e) {
			logger.error("VariableFunctionsExecutor.copyIntVariables() encountered error!",e);
        	responseMessage.setType(MessageType.nack);
        	responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
		}
		return responseMessage;
	}

    private static WorkflowMessage addUniqueStringToList(WorkflowMessage message) {
		WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
		try {
			List<String> list = getListParameter(message, LIST);
			String s = message.getValue(STRING);
			// contains uses equals against trimmed elements while s itself is not trimmed: [a, b]
			// with b stays [a, b], and with c becomes [a, b, c].
			if (!list.contains(s)) {
				list.add(s);
			}
			responseMessage.putValue(NEW_LIST, list);
		} catch (Exception e) {
			logger.error("VariableFunctionsExecutor.addUniqueStringToList() encountered error!",e);
        	responseMessage.setType(MessageType.nack);
        	responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
		}
		return responseMessage;
	}
	
	private static WorkflowMessage addStringToList(WorkflowMessage message) {
		WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
		try {
			List<String> list = getListParameter(message, LIST);
			// Duplicates are allowed, and the string is appended untrimmed.
			list.add(message.getValue(STRING));
			responseMessage.putValue(NEW_LIST, list);
		} catch (Exception e) {
			logger.error("VariableFunctionsExecutor.addStringToList() encountered error!",e);
        	responseMessage.setType(MessageType.nack);
        	responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
		}
		return responseMessage;
	}

    private static WorkflowMessage getMapValueFromList(WorkflowMessage message) {
        WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
        try {
            // Keys and values are parallel lists: the value for keylist[i] sits at valuelist[i].
            List<String> keylist = getListParameter(message, KEY_LIST);
            List<String> valuelist = getListParameter(message, VALUE_LIST);
            String key = message.getValue("key");
            int matchedIndex = -1;
            for (int i = 0; i < keylist.size(); i++) {
                // Only the first equal key counts, so after putMapValueIntoList appends a
                // duplicate key, lookups still return the older value. With keys [x, y] and values
                // [1, 2], key y gives 2.
                if (keylist.get(i).equals(key)) {
                    matchedIndex = i;
                    break;
                }
            }

            if (matchedIndex > -1) {
                // A value list shorter than the key list makes get throw for a late match, which
                // gives a nack.
                responseMessage.putValue("value", valuelist.get(matchedIndex));
            }
            else {
                // An absent key gives an empty string, not a nack.
                responseMessage.putValue("value", "");
            }
        }
        catch (Exception e) {
            logger.error("VariableFunctionsExecutor.getMapValueFromList() encountered error!",e);
            responseMessage.setType(MessageType.nack);
            responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
        }
        return responseMessage;
    }

    private static WorkflowMessage putMapValueIntoList(WorkflowMessage message) {
        // Appends without checking for an existing key, so each list grows by one and the new pair
        // sits at matching positions if the lists were of equal length.
        List<String> keylist = getListParameter(message, KEY_LIST);
        List<String> valuelist = getListParameter(message, VALUE_LIST);
        String key = message.getValue("key");
        String value = message.getValue("value");

        keylist.add(key);
        valuelist.add(value);

        WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
        responseMessage.putValue(NEW_KEY_LIST, keylist);
        responseMessage.putValue(NEW_VALUE_LIST, valuelist);

        return responseMessage;
    }

    private static WorkflowMessage sortList(WorkflowMessage message) {
        WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
        try {
            List<String> origList = getListParameter(message, LIST);

            // An empty list leaves newlist off the response entirely rather than setting it to an
            // empty list.
            if (!origList.isEmpty()) {
                // Natural String order compares character codes and is case-sensitive, so [b, a,
                // B] sorts to [B, a, b].
                Collections.sort(origList);
                responseMessage.putValue(NEW_LIST, origList);
            }

        } catch (Exception e) {
            logger.error("VariableFunctionsExecutor.sortList() encountered error!",e);
            responseMessage.setType(MessageType.nack);
            responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
        }
        return responseMessage;
    }

    private static WorkflowMessage deleteFromList(WorkflowMessage message) {
        WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
        try {
            List<String> origList = getListParameter(message, LIST);
            List<String> removeList = getListParameter(message, REMOVE_LIST);
            String strings = getStringParameter(message, STRING);

            //if we find both lists are not empty, go with removeAll
            if (!origList.isEmpty() && !removeList.isEmpty()) {
                origList.removeAll(removeList);
            }

            //if we find both string and list are not empty
            if (!origList.isEmpty() && !strings.isEmpty()) {
                String[] list = strings.split(REGEX);
                for (String item : list) {
                    origList.remove(item.trim());
                }
                origList.removeAll(removeList);
            }
            responseMessage.putValue(NEW_LIST, origList);
        } catch (Exception e) {
            logger.error("VariableFunctionsExecutor.deleteFromList() encountered error!",e);
            responseMessage.setType(MessageType.nack);
            responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
        }
        return responseMessage;
    }

    //------------------------------------------
    //--------------HELPER METHODS--------------
    //------------------------------------------

    // escapes XML special characters so values cannot change the message structure
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // & is replaced first so that the ampersands in entities added by the later replacements
        // are not escaped a second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static ArrayList<String> getList(List<String> list) {
        // Each element is trimmed into a new list, so later edits by a handler do not touch the
        // request's list; a null element makes trim throw.
        ArrayList<String> array = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            array.add(list.get(i).trim());
        }
        return array;
    }

    private static ArrayList<String> getList(String string) {
        if (string == null || string.trim().isEmpty()) {
            return new ArrayList<String>();
        }
        // String.split drops trailing empty strings, so "a,b," gives [a, b], while "a,,b" keeps an
        // empty middle item.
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
            // Any failure, whether a null or non-list value or a non-string element, gives an
            // empty list instead of an error.
            return getList((List<String>) message.getParameterValue(name));
        } catch (Exception e) {
            return new ArrayList<String>();
        }
    }

    private static int getIntParameter(WorkflowMessage message, String name) {
        try {
            // The value must already be a String such as "2"; an Integer object fails the cast.
            return Integer.valueOf((String) message.getParameterValue(name));
        } catch (Exception e) {
            // A missing or non-numeric value is an error, not 0.
            throw new IllegalArgumentException("Invalid " + name + " parameter", e);
        }
    }

    private static String getStringParameter(WorkflowMessage message, String name) {
        try {
            // Returns "" when the parameter is missing or is not a single string.
            String value = (String) message.getParameterValue(name);
            return value != null ? value : "";
        } catch (Exception e) {
            return "";
        }
    }

}
