/*
 * Stand-in for the workflow server's message API, which cannot be had: only what the adaptor calls.
 */
package com.sysavio.workflow.message;

import com.sysavio.workflow.message.WorkflowMessage.MessageType;

public class WorkflowMessageFactory {
    /**
     * An empty ack reply to the given message, with its UID, request key and origin.
     */
    public static WorkflowMessage createAckMessage(WorkflowMessage message) {
        return new WorkflowMessage(message.getMessageUID().getUID(), message.getRequestKey(),
                message.getMessageOrigin(), MessageType.ack);
    }
}
