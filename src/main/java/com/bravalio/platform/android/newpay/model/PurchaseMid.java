/*
 * Holds the mid names as string constants; each value is its constant's name in lower case, so
 * INITIAL_PAY_ORDER is "initial_pay_order".
 */
package com.bravalio.platform.android.newpay.model;

/**
 * The platform mids of the pay windows.
 */
public class PurchaseMid {
    public static final String QUERY_PAY_METHOD_AMOUNTS = "query_pay_method_amounts";
    public static final String QUERY_PAY_VIRTUAL_AMOUNT = "query_pay_virtual_amount";
    public static final String INITIAL_PAY_ORDER = "initial_pay_order";
    public static final String QUERY_ORDER_STATUS = "query_order_status";
    public static final String RECORD_INVOICE_INFO = "record_invoice_info";
}
