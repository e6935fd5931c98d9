/*
 * Wraps one BillingClient connection and hands each result to a caller's listener as an IapResult.
 * startSetup opens the connection and records whether setup answered OK. Until it has,
 * launchPurchaseFlow, queryInventoryAsync and consumeAsync answer BILLING_NOT_SETUP and make no
 * billing call. Purchase and query data pass through toPurchase, which builds a PurchaseBean only
 * after verify checks the SHA1withRSA signature against the key given to setPublicKey.
 * consumeAsync given a purchase without a token first queries the inventory and consumes the owned
 * purchase with the same SKU. dispose ends the connection and clears the setup flag, so startSetup
 * must run again before further calls.
 */
package com.common.android.iap_googleplay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.BillingClient;
import com.common.android.iap.IapResult;
import com.common.android.iap.Inventory;
import com.common.android.iap.OnConsumeListener;
import com.common.android.iap.OnPurchaseListener;
import com.common.android.iap.OnQueryListener;
import com.common.android.iap.OnSetupListener;
import com.common.android.iap.PurchaseBean;
import com.common.android.iap.ResponseCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Google Play in-app billing: setup, purchase, query and consume over Play's billing service.
 * A purchase counts only if its signature verifies against the app's public key (setPublicKey).
 * Listeners are called on the main thread.
 */
public class IapHelper {
    /**
     * Log tag shared by logDebug and by the warnings and errors of toPurchase and verify.
     */
    private static final String TAG = "IapHelper";

    private Context mContext;
    /**
     * Created anew by each startSetup and set to null by dispose.
     */
    private BillingClient mClient;
    private boolean mDebugLog = false;
    /**
     * Becomes true only when setup answers ResponseCode.OK; each public billing operation checks
     * it before touching mClient.
     */
    private boolean mSetupDone = false;
    /**
     * While this is null or empty, verify returns false, so every purchase is rejected or left out
     * of the inventory.
     */
    private String mPublicKey;

    public IapHelper(Context context) {
        // Keeps the application context rather than the one passed in, so the helper holds no
        // reference to an activity.
        mContext = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public boolean isDebugLog() {
        return mDebugLog;
    }

    /** The app's Base64 X.509 RSA public key from the Play Console. */
    public void setPublicKey(String base64PublicKey) {
        mPublicKey = base64PublicKey;
    }

    public void startSetup(final OnSetupListener listener) {
        logDebug("Starting in-app billing setup.");
        mClient = new BillingClient(mContext);
        mClient.startSetup(new BillingClient.SetupListener() {
            @Override
            public void onSetupFinished(int response) {
                // Any answer other than OK leaves the helper unusable, but the listener still
                // receives that raw answer.
                mSetupDone = response == ResponseCode.OK;
                logDebug("Setup finished: " + getResponseDesc(response));
                if (listener != null) {
                    listener.onIabSetupFinished(new IapResult(response));
                }
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final OnPurchaseListener listener, String extraData) {
        // Before setup succeeds, the listener gets BILLING_NOT_SETUP with a null purchase and the
        // billing flow is never launched.
        if (!mSetupDone) {
            if (listener != null) {
                listener.onIabPurchaseFinished(new IapResult(ResponseCode.BILLING_NOT_SETUP), null);
            }
            return;
        }
        logDebug("Launching purchase flow for " + sku + ", request code " + requestCode);
        mClient.launchPurchase(activity, sku, extraData, new BillingClient.PurchaseListener() {
            @Override
            public void onPurchaseFinished(int response, String purchaseData, String signature) {
                PurchaseBean purchase = null;
                // Only an OK answer is parsed; other answers pass through unchanged with a null
                // purchase.
                if (response == ResponseCode.OK) {
                    purchase = toPurchase(purchaseData, signature);
                    if (purchase == null) {
                        // An OK purchase that fails signature verification or JSON parsing is
                        // reported as VERIFICATION_FAILED with a null purchase, so the listener
                        // never receives an unverified purchase.
                        response = ResponseCode.VERIFICATION_FAILED;
                    }
                }
                logDebug("Purchase of " + sku + " finished: " + getResponseDesc(response));
                if (listener != null) {
                    listener.onIabPurchaseFinished(new IapResult(response), purchase);
                }
            }
        });
    }

    /** The purchases owned whose signatures verify. */
    public void queryInventoryAsync(final OnQueryListener listener) {
        if (!mSetupDone) {
            if (listener != null) {
                listener.onQueryInventoryFinished(new IapResult(ResponseCode.BILLING_NOT_SETUP), null);
            }
            return;
        }
        mClient.queryPurchases(new BillingClient.QueryListener() {
            @Override
            public void onQueryFinished(int response, List<String> purchaseData, List<String> signatures) {
                Inventory inventory = null;
                // The inventory stays null unless the query answered OK.
                if (response == ResponseCode.OK) {
                    inventory = new Inventory();
                    // Data and signatures are paired by index and each entry is verified on its
                    // own; a failing entry is dropped, the rest are kept, and the result stays OK.
                    for (int i = 0; i < purchaseData.size(); i++) {
                        PurchaseBean purchase = toPurchase(purchaseData.get(i), signatures.get(i));
                        if (purchase != null) {
                            inventory.addPurchase(purchase);
                        }
                    }
                }
                logDebug("Query finished: " + getResponseDesc(response));
                if (listener != null) {
                    listener.onQueryInventoryFinished(new IapResult(response), inventory);
                }
            }
        });
    }

    /** Consumes the purchase; one given by SKU alone is looked up among the owned first. */
    public void consumeAsync(final PurchaseBean purchase, final OnConsumeListener listener) {
        if (!mSetupDone) {
            if (listener != null) {
                listener.onConsumeFinished(purchase, new IapResult(ResponseCode.BILLING_NOT_SETUP));
            }
            return;
        }
        // An empty or null token, as in a bean built from a SKU alone, sends the call through an
        // inventory lookup instead of a consume.
        if (TextUtils.isEmpty(purchase.mToken)) {
            queryInventoryAsync(new OnQueryListener() {
                @Override
                public void onQueryInventoryFinished(IapResult result, Inventory inventory) {
                    // A failed query is passed to the consume listener unchanged, with the
                    // caller's original purchase.
                    if (!result.isSuccess()) {
                        if (listener != null) {
                            listener.onConsumeFinished(purchase, result);
                        }
                        return;
                    }
                    // The first owned purchase with a matching SKU replaces the caller's bean; the
                    // recursive call consumes it, so the listener receives the owned purchase.
                    for (PurchaseBean owned : inventory.getAllPurchases()) {
                        if (owned.getSku().equals(purchase.getSku())) {
                            consumeAsync(owned, listener);
                            return;
                        }
                    }
                    // When nothing owned matches, the caller's own bean comes back with
                    // ITEM_NOT_OWNED.
                    if (listener != null) {
                        listener.onConsumeFinished(purchase, new IapResult(ResponseCode.ITEM_NOT_OWNED));
                    }
                }
            });
            return;
        }
        mClient.consumePurchase(purchase.mToken, new BillingClient.ConsumeListener() {
            @Override
            public void onConsumeFinished(int response) {
                logDebug("Consume of " + purchase.getSku() + " finished: " + getResponseDesc(response));
                if (listener != null) {
                    listener.onConsumeFinished(purchase, new IapResult(response));
                }
            }
        });
    }

    public void dispose() {
        logDebug("Disposing.");
        // The flag is cleared first, so later calls answer BILLING_NOT_SETUP; the null check lets
        // dispose run before any setup.
        mSetupDone = false;
        if (mClient != null) {
            mClient.endConnection();
        }
        mClient = null;
    }

    public static String getResponseDesc(int code) {
        return ResponseCode.getMessage(code);
    }

    /** The purchase in purchaseData, or null if its signature doesn't verify or it can't be read. */
    private PurchaseBean toPurchase(String purchaseData, String signature) {
        // The signature is checked before any parsing, so unverified data never becomes a
        // PurchaseBean.
        if (!verify(purchaseData, signature)) {
            Log.w(TAG, "Purchase signature verification failed: " + purchaseData);
            return null;
        }
        try {
            JSONObject json = new JSONObject(purchaseData);
            // getString throws JSONException when productId is missing, which makes the method
            // return null. The other fields use opt defaults instead: an empty string, or 0 for
            // purchaseState.
            PurchaseBean purchase = new PurchaseBean(json.getString("productId"));
            purchase.mOrderId = json.optString("orderId");
            purchase.mToken = json.optString("purchaseToken");
            purchase.mPurchaseState = json.optInt("purchaseState");
            purchase.mDeveloperPayload = json.optString("developerPayload");
            // The exact signed JSON and its signature are kept with the bean.
            purchase.mOriginalJson = purchaseData;
            purchase.mSignature = signature;
            return purchase;
        } catch (JSONException e) {
            Log.e(TAG, "Bad purchase data: " + purchaseData, e);
            return null;
        }
    }

    /** SHA1withRSA check of data's signature against the app's public key; no key, no pass. */
    private boolean verify(String data, String signature) {
        // A missing key, empty data or an empty signature fails at once, without any cryptographic
        // work.
        if (TextUtils.isEmpty(mPublicKey) || TextUtils.isEmpty(data) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded from its Base64 X.509 form again on every call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the UTF-8 bytes of the exact JSON string, so the data must
            // reach this point unchanged.
            sig.update(data.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Signature check failed", e);
            return false;
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
