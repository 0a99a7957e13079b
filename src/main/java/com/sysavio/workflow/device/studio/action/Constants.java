/*
 * Fixed UIDs for the studio variable-function messages, gathered into one list that the adaptor
 * uses to decide delivery.
 */
package com.sysavio.workflow.device.studio.action;

import java.util.Arrays;
import java.util.List;

/**
 * UIDs of the messages this adaptor accepts. canDeliver matches incoming UIDs against
 * MESSAGE_LIST and AdhocActionConstants.MESSAGE_LIST.
 */
public interface Constants {
    /**
     * Each value must stay unique, since VariableFunctionsExecutor.execute compares UIDs with
     * equals in a fixed chain and runs the first branch that matches; changing a value changes
     * which incoming messages reach that operation.
     */
    public static final String COPY_STRING_VARIABLES = "01VF01";
    public static final String COPY_INT_VARIABLES = "01VF02";
    public static final String ADD_STRING_TO_LIST = "01VF03";
    public static final String ADD_UNIQUE_STRING_TO_LIST = "01VF04";
    public static final String DELETE_STRING_FROM_LIST = "01VF05";
    public static final String DELETE_ITEM_FROM_LIST_AT_INDEX = "01VF06";
    public static final String COPY_MIXED_VARIABLES = "01VF07";
    public static final String COPY_LIST_VARIABLE = "01VF08";
    public static final String COPY_STRING_VARIABLE = "01VF09";
    public static final String LIST_CONTAINS = "01VF10";
    /**
     * STRING_TO_URL and COPY_STRING_VARIABLE dispatch to the same plain copy in the executor.
     */
    public static final String STRING_TO_URL = "01VF11";
    public static final String JOIN_LIST = "01VF12";
    public static final String LOG_VARIABLE = "01VF13";
    public static final String TRIGGER_TEMPLATE = "01VF14";
    public static final String GET_MAP_VALUE_FROM_LIST = "01VF15";
    public static final String PUT_MAP_VALUE_INTO_LIST = "01VF16";
    public static final String SORT_LIST = "01VF17";
    /**
     * The list below is built with Arrays.asList, which gives a fixed-size list, so entries cannot
     * be added or removed at runtime; a new operation needs its UID listed there and a matching
     * branch in execute.
     */
    public static final String DELETE_FROM_LIST = "01VF18";

	/**
	 * This list decides, with AdhocActionConstants.MESSAGE_LIST, which messages canDeliver
	 * accepts. An operation is reachable only if its UID is listed in one of them.
	 */
	public static final List<String> MESSAGE_LIST = Arrays.asList(
            COPY_STRING_VARIABLES,
            COPY_INT_VARIABLES,
            ADD_STRING_TO_LIST,
            ADD_UNIQUE_STRING_TO_LIST,
            DELETE_STRING_FROM_LIST,
            DELETE_ITEM_FROM_LIST_AT_INDEX,
            COPY_MIXED_VARIABLES,
            COPY_LIST_VARIABLE,
            COPY_STRING_VARIABLE,
            LIST_CONTAINS,
            STRING_TO_URL,
            JOIN_LIST,
            LOG_VARIABLE,
            TRIGGER_TEMPLATE,
            GET_MAP_VALUE_FROM_LIST,
            PUT_MAP_VALUE_INTO_LIST,
            SORT_LIST,
            DELETE_FROM_LIST);
}
