package com.sysavio.workflow.device.adhoc.action;

import java.util.Arrays;
import java.util.List;

/**
 * UIDs of the ad hoc messages, which the adaptor routes to AdhocVariableFunctionsExecutor.
 */
public interface AdhocActionConstants {
    public static final String PUT_ASSET_ID_AND_ASSET_TYPE_INTO_LIST = "01VF51";

	/**
	 * Fixed-size list: add or remove throws, so new UIDs go here.
	 */
	public static final List<String> MESSAGE_LIST = Arrays.asList(
            PUT_ASSET_ID_AND_ASSET_TYPE_INTO_LIST);
}
