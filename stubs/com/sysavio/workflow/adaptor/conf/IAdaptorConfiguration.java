/*
 * Stand-in for the workflow server's adaptor API, which cannot be had: only what the adaptor calls.
 */
package com.sysavio.workflow.adaptor.conf;

/**
 * The configuration the server hands to IAdaptor.init.
 */
public interface IAdaptorConfiguration {
}
