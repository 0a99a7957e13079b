/*
 * Stand-in for the workflow server's adaptor API, which cannot be had: only what the adaptor calls.
 */
package com.sysavio.workflow.adaptor;

import com.sysavio.workflow.adaptor.conf.IAdaptorConfiguration;

/**
 * A resource type plug-in: the server calls init once, canDeliver and transmit for each request,
 * and destroy at the end.
 */
public interface IAdaptor {
    void init(IAdaptorConfiguration conf);

    boolean canDeliver(IAdaptorRequest request);

    IAdaptorResponse transmit(IAdaptorRequest request) throws AdaptorException;

    void destroy();
}
