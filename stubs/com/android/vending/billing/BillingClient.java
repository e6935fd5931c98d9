// Stand-in for Google Play's in-app billing service client (the Play Store's billing service, not
// to be had here), with only what IapHelper calls. Its store takes no payment: setup succeeds, a
// purchase ends cancelled by the buyer, nothing is owned, consuming an item not owned fails.
// Answers come back on the main looper. Purchases are JSON texts signed by the store.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** The Play Store's side, one a device. Only tests put another in its place. */
    static Store sStore = new Store();

    private final String mPackageName;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;

    public interface SetupListener {
        void onSetupFinished(int response);
    }

    public interface PurchaseListener {
        /** purchaseData is the signed JSON of the purchase, null unless response is RESULT_OK. */
        void onPurchaseFinished(int response, String purchaseData, String signature);
    }

    public interface QueryListener {
        void onQueryFinished(int response, List<String> purchaseData, List<String> signatures);
    }

    public interface ConsumeListener {
        void onConsumeFinished(int response);
    }

    public BillingClient(Context context) {
        mPackageName = context.getPackageName();
    }

    public void startSetup(final SetupListener listener) {
        mConnected = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(RESULT_OK);
            }
        });
    }

    public void launchPurchase(Activity activity, final String sku, final String payload,
                               final PurchaseListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnected) {
                    listener.onPurchaseFinished(RESULT_SERVICE_UNAVAILABLE, null, null);
                    return;
                }
                String[] signed = new String[2];
                int response = sStore.buy(mPackageName, sku, payload, signed);
                listener.onPurchaseFinished(response, signed[0], signed[1]);
            }
        });
    }

    public void queryPurchases(final QueryListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnected) {
                    listener.onQueryFinished(RESULT_SERVICE_UNAVAILABLE, null, null);
                    return;
                }
                listener.onQueryFinished(RESULT_OK, new ArrayList<String>(sStore.mOwnedData),
                        new ArrayList<String>(sStore.mOwnedSignatures));
            }
        });
    }

    public void consumePurchase(final String purchaseToken, final ConsumeListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(mConnected ? sStore.consume(purchaseToken) : RESULT_SERVICE_UNAVAILABLE);
            }
        });
    }

    public void endConnection() {
        mConnected = false;
    }

    /** The store: the purchases owned, as signed JSON texts, and how it charges. */
    static class Store {
        final List<String> mOwnedData = new ArrayList<String>();
        final List<String> mOwnedSignatures = new ArrayList<String>();

        /** Charges for sku and fills signed[0..1] with the purchase; this one takes no payment. */
        int buy(String packageName, String sku, String payload, String[] signed) {
            return RESULT_USER_CANCELED;
        }

        int consume(String purchaseToken) {
            for (int i = 0; i < mOwnedData.size(); i++) {
                try {
                    if (new JSONObject(mOwnedData.get(i)).getString("purchaseToken").equals(purchaseToken)) {
                        mOwnedData.remove(i);
                        mOwnedSignatures.remove(i);
                        return RESULT_OK;
                    }
                } catch (JSONException e) {
                    // not a purchase this store made
                }
            }
            return RESULT_ITEM_NOT_OWNED;
        }
    }
}
