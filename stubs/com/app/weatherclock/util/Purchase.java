// Stand-in for the in-app billing helper of the market app (not rebuilt here): an owned item.
package com.app.weatherclock.util;

public class Purchase {
    private final String sku;
    private final String orderId;
    private final String token;
    private final long purchaseTime;
    private final String developerPayload;

    public Purchase(String sku, String orderId, String token, long purchaseTime, String developerPayload) {
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
