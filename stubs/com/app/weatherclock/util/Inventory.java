// Stand-in for the in-app billing helper of the market app (not rebuilt here): the items owned when
// the inventory was queried.
package com.app.weatherclock.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();

    Inventory(List<Purchase> owned) {
        for (Purchase p : owned) {
            purchases.put(p.getSku(), p);
        }
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<>(purchases.keySet());
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
