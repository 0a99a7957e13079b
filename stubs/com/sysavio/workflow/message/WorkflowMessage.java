/*
 * Stand-in for the workflow server's message API, which cannot be had: only what the adaptor calls.
 */
package com.sysavio.workflow.message;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A converted WPCL message: its UID, request key, origin, type and named values. A value is a
 * String, a List of Strings or an Integer.
 */
public class WorkflowMessage {
    public enum MessageType { ack, nack }

    public static class MessageUID {
        private final String uid;

        public MessageUID(String uid) {
            this.uid = uid;
        }

        public String getUID() {
            return uid;
        }
    }

    private final MessageUID messageUID;
    private final String requestKey;
    private final String messageOrigin;
    private MessageType type;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public WorkflowMessage(String uid, String requestKey, String messageOrigin, MessageType type) {
        this.messageUID = new MessageUID(uid);
        this.requestKey = requestKey;
        this.messageOrigin = messageOrigin;
        this.type = type;
    }

    public MessageUID getMessageUID() {
        return messageUID;
    }

    public String getRequestKey() {
        return requestKey;
    }

    public String getMessageOrigin() {
        return messageOrigin;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public String getValue(String name) {
        return (String) values.get(name);
    }

    public Object getParameterValue(String name) {
        return values.get(name);
    }

    public void putValue(String name, Object value) {
        values.put(name, value);
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
