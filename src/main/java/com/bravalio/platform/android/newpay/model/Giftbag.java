package com.bravalio.platform.android.newpay.model;

/**
 * The giftbag being bought, named in the result windows.
 */
public class Giftbag {
    private String giftbagId;
    private String giftbagName;

    public void setGiftbagId(String giftbagId) {
        this.giftbagId = giftbagId;
    }

    public String getGiftbagName() {
        return giftbagName;
    }

    public void setGiftbagName(String giftbagName) {
        this.giftbagName = giftbagName;
    }
}
