package com.bravalio.platform.android.google.utils.old;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

/**
 * Result of one single-SKU query: the SKU's details and the purchase Google still holds for it,
 * each null when absent.
 */
public class GoogleSKUOld {
    private Purchase parchase;
    private SkuDetails skuDetails;

    public Purchase getParchase() {
        return parchase;
    }

    public void setParchase(Purchase parchase) {
        this.parchase = parchase;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }
}
