// Test-side paid switch for the Google Play billing stand-in: a store that charges for every
// purchase and signs it with the given private key, as Play signs with the app's key pair.
package com.android.vending.billing;

import android.util.Base64;

import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;

public class PaidStore extends BillingClient.Store {
    private final PrivateKey mKey;

    private PaidStore(PrivateKey key) {
        mKey = key;
    }

    public static void install(PrivateKey key) {
        BillingClient.sStore = new PaidStore(key);
    }

    /** Back to the stand-in's own store: unpaid, owning nothing. */
    public static void uninstall() {
        BillingClient.sStore = new BillingClient.Store();
    }

    @Override
    int buy(String packageName, String sku, String payload, String[] signed) {
        try {
            String data = new JSONObject().put("orderId", "order-" + mOwnedData.size())
                    .put("packageName", packageName).put("productId", sku).put("purchaseState", 0)
                    .put("developerPayload", payload).put("purchaseToken", "token-" + sku).toString();
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(mKey);
            signature.update(data.getBytes("UTF-8"));
            signed[0] = data;
            signed[1] = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
            mOwnedData.add(signed[0]);
            mOwnedSignatures.add(signed[1]);
            return BillingClient.RESULT_OK;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
