/*
 * Stand-in for the workflow server's message API, which cannot be had: only what the adaptor calls.
 */
package com.sysavio.workflow.message;

/**
 * A message as the server hands it on: its payload holds the WPCL text.
 */
public class Message {
    public static class Payload {
        private final String content;

        public Payload(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }

    private final Payload payload;

    public Message(String content) {
        this.payload = new Payload(content);
    }

    public Payload getPayload() {
        return payload;
    }
}
