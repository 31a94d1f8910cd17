/*
 * Maps each purchase-flow stage name to a numeric stage id, with one id range for in-app purchases
 * and another for subscriptions. The static initializer walks stageList in order and gives each
 * stage its list position plus 1007 in inappStageMap and plus 1100 in subsStageMap. getStageId
 * then picks one of the two maps by the isSubs flag.
 */
package com.bravalio.platform.android.track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class OrderTrackingStage {
    public static final String CREATE_ORDER = "CREATE_ORDER";
    public static final String CREATE_ORDER_SUCCESS = "CREATE_ORDER_SUCCESS";
    public static final String CREATE_ORDER_FAIL = "CREATE_ORDER_FAIL";
    public static final String CONNECT_GOOGLE = "CONNECT_GOOGLE";
    public static final String CONNECT_GOOGLE_SUCCESS = "CONNECT_GOOGLE_SUCCESS";
    public static final String CONNECT_GOOGLE_FAIL = "CONNECT_GOOGLE_FAIL";
    public static final String QUERY_SKU = "QUERY_SKU";
    public static final String QUERY_SKU_SUCCESS = "QUERY_SKU_SUCCESS";
    public static final String QUERY_SKU_FAIL = "QUERY_SKU_FAIL";
    public static final String LAUNCH_PURCHASE = "LAUNCH_PURCHASE";
    public static final String LAUNCH_PURCHASE_SUCCESS = "LAUNCH_PURCHASE_SUCCESS";
    public static final String LAUNCH_PURCHASE_FAIL = "LAUNCH_PURCHASE_FAIL";
    public static final String LAUNCH_PURCHASE_CANCEL = "LAUNCH_PURCHASE_CANCEL";
    public static final String CONSUME_PURCHASE = "CONSUME_PURCHASE";
    public static final String CONSUME_PURCHASE_SUCCESS = "CONSUME_PURCHASE_SUCCESS";
    public static final String CONSUME_PURCHASE_FAIL = "CONSUME_PURCHASE_FAIL";
    public static final String COMPLETE_ORDER = "COMPLETE_ORDER";
    public static final String COMPLETE_ORDER_SUCCESS = "COMPLETE_ORDER_SUCCESS";
    public static final String COMPLETE_ORDER_FAIL = "COMPLETE_ORDER_FAIL";

    /**
     * Ids are positional, so the order here is the id contract. Inserting a stage shifts the id of
     * every stage after it. The 19 entries give in-app ids 1007–1025 and subscription ids
     * 1100–1118.
     */
    private static ArrayList<String> stageList = new ArrayList<>(Arrays.asList(CREATE_ORDER, CREATE_ORDER_SUCCESS, CREATE_ORDER_FAIL
            , CONNECT_GOOGLE, CONNECT_GOOGLE_SUCCESS, CONNECT_GOOGLE_FAIL
            , QUERY_SKU, QUERY_SKU_SUCCESS, QUERY_SKU_FAIL
            , LAUNCH_PURCHASE, LAUNCH_PURCHASE_SUCCESS, LAUNCH_PURCHASE_FAIL, LAUNCH_PURCHASE_CANCEL
            , CONSUME_PURCHASE, CONSUME_PURCHASE_SUCCESS, CONSUME_PURCHASE_FAIL
            , COMPLETE_ORDER, COMPLETE_ORDER_SUCCESS, COMPLETE_ORDER_FAIL));

    public static HashMap<String, Integer> inappStageMap = new HashMap<>();
    public static HashMap<String, Integer> subsStageMap = new HashMap<>();

    static {
        int index = 0;
        for(String stage : stageList) {
            // For example, QUERY_SKU sits at index 6, so it maps to 1013 for in-app and 1106 for
            // subscriptions.
            inappStageMap.put(stage, 1007 + index);
            subsStageMap.put(stage, 1100 + index);
            index++;
        }
    }

    /**
     * An unknown or null stage makes get return null, and unboxing that null to int throws
     * NullPointerException.
     */
    public static int getStageId(String stage, boolean isSubs) {
        if (isSubs) {
            return subsStageMap.get(stage);
        }
        return inappStageMap.get(stage);
    }

}
