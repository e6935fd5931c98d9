// Stand-in for com.amazon.device.iap.PurchasingService (Amazon's in-app purchasing API, not to be
// had here), with only what iap_amazon.Purchase calls. Its store takes no payment: the user data
// request succeeds, a purchase fails, the user owns nothing. Answers come to the registered
// listener on the main looper.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PurchasingService {
    /** The Amazon Appstore's side. Only tests put another in its place. */
    static Store sStore = new Store();

    private static PurchasingListener sListener;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void registerListener(Context context, PurchasingListener listener) {
        sListener = listener;
    }

    public static RequestId getUserData() {
        final RequestId requestId = new RequestId();
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                sListener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL));
            }
        });
        return requestId;
    }

    public static RequestId purchase(final String sku) {
        final RequestId requestId = new RequestId();
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Receipt receipt = sStore.buy(sku);
                sListener.onPurchaseResponse(new PurchaseResponse(receipt != null
                        ? PurchaseResponse.RequestStatus.SUCCESSFUL : PurchaseResponse.RequestStatus.FAILED, receipt));
            }
        });
        return requestId;
    }

    /** reset: all the user's receipts; otherwise those the app has not yet fulfilled. */
    public static RequestId getPurchaseUpdates(final boolean reset) {
        final RequestId requestId = new RequestId();
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Receipt> receipts = new ArrayList<Receipt>();
                for (Receipt receipt : sStore.mReceipts) {
                    if (reset || !sStore.mFulfilled.contains(receipt.getReceiptId())) {
                        receipts.add(receipt);
                    }
                }
                sListener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts, false));
            }
        });
        return requestId;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        if (result == FulfillmentResult.FULFILLED) {
            sStore.mFulfilled.add(receiptId);
        }
    }

    /** The store: the user's receipts, those fulfilled, and how it charges. */
    static class Store {
        final List<Receipt> mReceipts = new ArrayList<Receipt>();
        final Set<String> mFulfilled = new HashSet<String>();

        /** The receipt of a paid purchase of sku, or null; this one takes no payment. */
        Receipt buy(String sku) {
            return null;
        }
    }
}
