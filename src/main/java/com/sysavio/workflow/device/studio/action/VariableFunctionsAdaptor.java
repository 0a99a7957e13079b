/*
 * Adaptor that accepts variable-function messages and runs them. canDeliver and transmit each
 * convert the request with WPCLConverter into a WorkflowMessage. transmit then sends adhoc UIDs to
 * AdhocVariableFunctionsExecutor and every other UID to VariableFunctionsExecutor, and converts
 * the returned message back into an adaptor response. init only stores the configuration and logs.
 */
package com.sysavio.workflow.device.studio.action;

import com.sysavio.workflow.adaptor.AdaptorException;
import com.sysavio.workflow.adaptor.AdaptorResponseImpl;
import com.sysavio.workflow.adaptor.IAdaptor;
import com.sysavio.workflow.adaptor.IAdaptorRequest;
import com.sysavio.workflow.adaptor.IAdaptorResponse;
import com.sysavio.workflow.adaptor.conf.IAdaptorConfiguration;
import com.sysavio.workflow.device.adhoc.action.AdhocActionConstants;
import com.sysavio.workflow.device.adhoc.action.AdhocVariableFunctionsExecutor;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.WPCLConverter;

import org.apache.log4j.Logger;

public class VariableFunctionsAdaptor implements IAdaptor {
    private static final Logger logger = Logger.getLogger(VariableFunctionsAdaptor.class);
    private IAdaptorConfiguration conf = null;

    public void destroy() {
    }

    /**
     * Accepts a request only if it converts and its UID is in Constants.MESSAGE_LIST or
     * AdhocActionConstants.MESSAGE_LIST. A conversion failure is logged and treated as not
     * deliverable.
     */
    public boolean canDeliver(IAdaptorRequest request) {
        WorkflowMessage message = null;
        try {
            message = new WPCLConverter().convert(request.getMessage());
            if(!Constants.MESSAGE_LIST.contains(message.getMessageUID().getUID())
                    && !AdhocActionConstants.MESSAGE_LIST.contains(message.getMessageUID().getUID()))
                return false;
        }
        catch (Exception ex) {
            logger.warn("Unable to handle message " + request.getMessage().getPayload().getContent(), ex);
            return false;
        }

        return true;
    }

    public void init(IAdaptorConfiguration conf) {
        this.conf = conf;
        logger.info("Variable Function Resource Type initialized");
    }

    public IAdaptorResponse transmit(IAdaptorRequest request) throws AdaptorException {
        WorkflowMessage msg = null;
        try {
            // A request that fails conversion surfaces as an AdaptorException wrapping the cause,
            // since nothing can be dispatched without a parsed message.
            msg = new WPCLConverter().convert(request.getMessage());
        } catch (Exception e) {
            throw new AdaptorException(e);
        }
        WorkflowMessage responseMessage = null;
        // The adhoc list is checked first, so a UID present in both lists goes to the adhoc
        // executor; a UID in neither reaches VariableFunctionsExecutor, whose RuntimeException
        // leaves transmit without being wrapped.
        if (AdhocActionConstants.MESSAGE_LIST.contains(msg.getMessageUID().getUID())) {
            responseMessage = AdhocVariableFunctionsExecutor.execute(msg);
        } else {
            responseMessage = VariableFunctionsExecutor.execute(msg);
        }
        //Response
		try {
            return new AdaptorResponseImpl(new WPCLConverter().convert(responseMessage));
        } catch (Exception e) {
            // Only the conversion error's text is logged, and the AdaptorException thrown next
            // carries no cause.
            logger.error(e.getMessage());
            throw new AdaptorException("Problem sending response message.");
        }
    }
}
