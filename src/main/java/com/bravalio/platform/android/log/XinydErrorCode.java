package com.bravalio.platform.android.log;

/**
 * Error codes the SDK attaches to its error reports (see SdkReport).
 */
public class XinydErrorCode {
    /** The Google Play billing service is not connected. */
    public static final int PURCHASE_SERVICE_DISCONNECT = 3001;
    /** The platform did not confirm a completed Google order. */
    public static final int PURCHASE_COMPLETE_ORDER_PLATFORM_ERROR = 3002;
}
