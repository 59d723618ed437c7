// Stand-in for the in-app billing helper of the market app (not rebuilt here): setup succeeds, the
// account owns nothing and a purchase flow ends unpaid. Only a test may set what the account owns
// (setOwnedPurchases); nothing in the app calls it.
package com.app.weatherclock.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IabHelper {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final List<Purchase> owned = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The key is ignored in this stub, so no purchase signature is ever checked.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public static void setOwnedPurchases(Purchase... purchases) {
        synchronized (owned) {
            owned.clear();
            Collections.addAll(owned, purchases);
        }
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        main.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory;
        synchronized (owned) {
            inventory = new Inventory(owned);
        }
        main.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * No purchase screen is started here; activity, sku, requestCode and extraData are all
     * ignored.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        main.post(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(RESULT_USER_CANCELED, "No payment made"), null);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final boolean removed;
        synchronized (owned) {
            removed = owned.remove(purchase);
        }
        main.post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, removed ? new IabResult(RESULT_OK, "Successful consume")
                        : new IabResult(RESULT_ITEM_NOT_OWNED, "Item not owned"));
            }
        });
    }

    /**
     * Always false in this stub, whereas the real helper returns true for the request code of its
     * own purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
