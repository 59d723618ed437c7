/*
 * Holds one store item as seven public strings. They are filled either field by field after the
 * empty constructor, or all at once in the order the seven-argument constructor takes them.
 */
package com.app.weatherclock;

/**
 * One item of the store, with the seven fields jsonClass.getMarketData reads, in that order. The
 * first three letters of sku give its type ("sys" billing, "sms" per city).
 */
public class MarketData {
    public String id;
    public String sku;
    public String title;
    public String desc;
    public String type;
    public String amount;
    public String price;

    public MarketData() { }

    public MarketData(String id, String sku, String title, String desc, String type, String amount, String price) {
        this.id = id;
        this.sku = sku;
        this.title = title;
        this.desc = desc;
        this.type = type;
        this.amount = amount;
        this.price = price;
    }
}
