/*
 * Turns Amazon's PurchasingService answers into the library's setup, purchase and query callbacks.
 * Every answer arrives through the one PurchasingListener registered at construction, is mapped to
 * a ResponseCode, and goes to the listener the matching request stored. One listener per kind is
 * kept, so a newer request replaces an older one's listener; query and restore differ only in the
 * reset flag.
 */
package com.common.android.iap_amazon;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.common.android.iap.IapResult;
import com.common.android.iap.Inventory;
import com.common.android.iap.OnPurchaseListener;
import com.common.android.iap.OnQueryListener;
import com.common.android.iap.OnSetupListener;
import com.common.android.iap.PurchaseBean;
import com.common.android.iap.ResponseCode;

/**
 * Amazon in-app purchasing for SSCIAPHelper: setup, one purchase at a time, query and restore.
 * Each paid receipt handed to the game is reported fulfilled to Amazon.
 */
public class Purchase {
    private static final String TAG = "Purchase";
    private static Purchase instance = null;

    private boolean mDebug;
    private OnSetupListener mSetupListener;
    private PurchaseBean mPurchase;
    private OnPurchaseListener mPurchaseListener;
    private OnQueryListener mQueryListener;
    private Inventory mInventory;

    /**
     * The activity and debug flag count only on first creation; later calls get the existing
     * instance as it is.
     */
    public static Purchase getInstance(Activity activity, boolean debug) {
        if (instance == null) {
            instance = new Purchase(activity, debug);
        }
        return instance;
    }

    private Purchase(Activity activity, boolean debug) {
        mDebug = debug;
        // The application context is passed, so the activity itself is not handed to the service.
        PurchasingService.registerListener(activity.getApplicationContext(), mListener);
    }

    /** Setup succeeds once Amazon gives the user's data. */
    public void onStartSetupBilling(OnSetupListener listener) {
        mSetupListener = listener;
        // Amazon answers later in onUserDataResponse, which reports the setup result.
        PurchasingService.getUserData();
    }

    public void singlePurchase(PurchaseBean purchase, OnPurchaseListener listener) {
        mPurchase = purchase;
        mPurchaseListener = listener;
        logDebug("purchase " + purchase.getSku() + " (" + purchase.mItemType + ")");
        // Only the SKU goes to Amazon; the bean waits in mPurchase for onPurchaseResponse to fill
        // it.
        PurchasingService.purchase(purchase.getSku());
    }

    /** The purchases not yet handed to the game. */
    public void query(OnQueryListener listener) {
        startUpdates(listener, false);
    }

    /** All the user's purchases. */
    public void restore(OnQueryListener listener) {
        startUpdates(listener, true);
    }

    public void destory() {
        // Clears the listeners and the singleton, so the next getInstance builds and registers a
        // new instance.
        mSetupListener = null;
        mPurchaseListener = null;
        mQueryListener = null;
        instance = null;
    }

    private void startUpdates(OnQueryListener listener, boolean reset) {
        mQueryListener = listener;
        // A new Inventory per request keeps purchases of an earlier query out of this one.
        mInventory = new Inventory();
        PurchasingService.getPurchaseUpdates(reset);
    }

    private void logDebug(String msg) {
        if (mDebug) {
            Log.d(TAG, msg);
        }
    }

    private PurchasingListener mListener = new PurchasingListener() {
        @Override
        public void onUserDataResponse(UserDataResponse response) {
            logDebug("user data: " + response.getRequestStatus());
            // Any status other than SUCCESSFUL gives BILLING_UNAVAILABLE (3).
            int code = response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL
                    ? ResponseCode.OK : ResponseCode.BILLING_UNAVAILABLE;
            if (mSetupListener != null) {
                mSetupListener.onIabSetupFinished(new IapResult(code));
            }
        }

        @Override
        public void onPurchaseResponse(PurchaseResponse response) {
            logDebug("purchase: " + response.getRequestStatus());
            int code;
            // E.g. ALREADY_PURCHASED gives ITEM_ALREADY_OWNED (7); statuses not listed fall to
            // ERROR (6).
            switch (response.getRequestStatus()) {
                case SUCCESSFUL:
                    code = ResponseCode.OK;
                    break;
                case ALREADY_PURCHASED:
                    code = ResponseCode.ITEM_ALREADY_OWNED;
                    break;
                case INVALID_SKU:
                    code = ResponseCode.ITEM_UNAVAILABLE;
                    break;
                case NOT_SUPPORTED:
                    code = ResponseCode.BILLING_UNAVAILABLE;
                    break;
                default:
                    code = ResponseCode.ERROR;
                    break;
            }
            // Only on success is the receipt read: its id becomes the token, state 0 marks it
            // purchased, and fulfillment is reported before the game's listener runs.
            if (code == ResponseCode.OK) {
                Receipt receipt = response.getReceipt();
                mPurchase.mToken = receipt.getReceiptId();
                mPurchase.mPurchaseState = 0;
                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
            }
            if (mPurchaseListener != null) {
                // mPurchase is passed in every case; after a failure this call has set no token on
                // it.
                mPurchaseListener.onIabPurchaseFinished(new IapResult(code), mPurchase);
            }
        }

        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
            logDebug("purchase updates: " + response.getRequestStatus());
            if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
                // A failed page ends the query with a null inventory: NOT_SUPPORTED gives 3, any
                // other failure 6.
                int code = response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.NOT_SUPPORTED
                        ? ResponseCode.BILLING_UNAVAILABLE : ResponseCode.ERROR;
                if (mQueryListener != null) {
                    mQueryListener.onQueryInventoryFinished(new IapResult(code), null);
                }
                return;
            }
            for (Receipt receipt : response.getReceipts()) {
                PurchaseBean purchase = new PurchaseBean(receipt.getSku());
                purchase.mToken = receipt.getReceiptId();
                // a cancelled receipt counts as refunded: no longer owned
                purchase.mPurchaseState = receipt.isCanceled() ? 2 : 0;
                mInventory.addPurchase(purchase);
                // Cancelled receipts are added with state 2 but are not reported fulfilled.
                if (!receipt.isCanceled()) {
                    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                }
            }
            // While Amazon has more, the next page is asked for with reset false and added to the
            // same mInventory; the listener hears once, after the last page. E.g. pages of 3 and 2
            // receipts give one callback with 5 purchases.
            if (response.hasMore()) {
                PurchasingService.getPurchaseUpdates(false);
            } else if (mQueryListener != null) {
                mQueryListener.onQueryInventoryFinished(new IapResult(ResponseCode.OK), mInventory);
            }
        }
    };
}
