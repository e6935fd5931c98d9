package com.common.android.iap;

/**
 * One purchase: its SKU, state (0 purchased, 1 cancelled, 2 refunded) and what the store needs
 * to consume it (the token) or check it (the signed data and its signature).
 */
public class PurchaseBean {
    /** The game's item type, SSCIAPHelper.SKU_TYPE_MANAGE or SKU_TYPE_UNMANAGE. */
    public String mItemType;
    public String mSku;
    public String mOrderId;
    public String mToken;
    public int mPurchaseState;
    public String mDeveloperPayload;
    public String mOriginalJson;
    public String mSignature;

    public PurchaseBean(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    @Override
    public String toString() {
        return "PurchaseBean(" + mSku + ", state " + mPurchaseState + ", order " + mOrderId + ")";
    }
}
