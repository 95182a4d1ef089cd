// Stand-in for the Google Play in-app billing sample helper (IabHelper) and the Play Store behind
// it. No store is reached, and the user does not pay: setup succeeds, the inventory holds no
// purchase, and a purchase flow ends without one (user cancelled). Answers arrive on the main
// thread, as the helper delivers them.
//
// Test hook: sUserPays is package-private and no main code sets it. Only test code in this
// package (under src/test) may set it, to act as a user who pays: a purchase flow then ends with
// a purchase, which the store holds (and lists in the inventory) until it is consumed. Such test
// code may also clear sOwnedPurchases between tests.
package com.telroro.chinesepoker.util.appbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final String ITEM_TYPE_INAPP = "inapp";

    private static final String TAG = "IabHelper";

    /** Set only by test code: when true the user pays for what a purchase flow asks for. */
    static boolean sUserPays = false;

    /** What the store holds for the user: paid and not yet consumed purchases, by SKU. Test code
     *  may clear it between tests; no main code touches it. */
    static final Map<String, Purchase> sOwnedPurchases = new LinkedHashMap<String, Purchase>();

    private static int sOrderNumber = 0;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    private boolean mDisposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: queryInventory");
        }
        final Inventory inventory = new Inventory();
        synchronized (sOwnedPurchases) {
            for (Purchase p : sOwnedPurchases.values()) {
                inventory.addPurchase(p);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: launchPurchaseFlow");
        }
        final IabResult result;
        Purchase purchase = null;
        if (sUserPays) {
            try {
                purchase = buy(sku, extraData);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
        }
        logDebug("Purchase flow for " + sku + ": " + result);
        final Purchase info = purchase;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, info);
            }
        });
    }

    /**
     * The stand-in's purchase flow starts no activity, so no activity result belongs to it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: consume");
        }
        final IabResult result;
        synchronized (sOwnedPurchases) {
            result = sOwnedPurchases.remove(purchase.getSku()) != null
                    ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                    : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public void dispose() {
        mSetupDone = false;
        mDisposed = true;
    }

    private Purchase buy(String sku, String developerPayload) throws JSONException {
        long now = System.currentTimeMillis();
        JSONObject json = new JSONObject();
        synchronized (sOwnedPurchases) {
            sOrderNumber++;
            json.put("orderId", "order." + now + "." + sOrderNumber);
            json.put("packageName", mContext.getPackageName());
            json.put("productId", sku);
            json.put("purchaseTime", now);
            json.put("purchaseState", 0);
            json.put("developerPayload", developerPayload);
            json.put("purchaseToken", "token." + now + "." + sOrderNumber);
            Purchase purchase = new Purchase(ITEM_TYPE_INAPP, json.toString(), "");
            sOwnedPurchases.put(sku, purchase);
            return purchase;
        }
    }

    private void post(final Runnable answer) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A disposed helper delivers nothing more, as its owner has gone.
                if (!mDisposed) {
                    answer.run();
                }
            }
        });
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
