package com.bravalio.platform.android.google.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Display price of one Google SKU: Google's price text, the sale price given by the game, the
 * currency code, the numeric value parsed from the text and Google's micros amount.
 */
public class SkuPriceDetails {
    private final String originalPrice;
    private final String salePrice;
    private final String sku;
    private final String currency;
    private final String value;
    private final long priceAmountMicros;

    public SkuPriceDetails(String originalPrice, String salePrice, String sku, String currency, String value, long priceAmountMicros) {
        this.originalPrice = originalPrice;
        this.salePrice = salePrice;
        this.sku = sku;
        this.currency = currency;
        this.value = value;
        this.priceAmountMicros = priceAmountMicros;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("original_price", originalPrice);
        json.put("sale_price", salePrice);
        json.put("sku", sku);
        json.put("price_currency_code", currency);
        json.put("value", value);
        json.put("price_amount_micros", priceAmountMicros);
        return json;
    }
}
