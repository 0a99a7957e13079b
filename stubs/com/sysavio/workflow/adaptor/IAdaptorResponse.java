/*
 * Stand-in for the workflow server's adaptor API, which cannot be had: only what the adaptor calls.
 */
package com.sysavio.workflow.adaptor;

import com.sysavio.workflow.message.Message;

public interface IAdaptorResponse {
    Message getMessage();
}
