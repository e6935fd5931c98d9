/*
 * Collects the purchases a query adds, duplicates included; getAllPurchases returns a new list, so
 * changing it leaves the inventory as it was.
 */
package com.common.android.iap;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases a query found.
 */
public class Inventory {
    private List<PurchaseBean> mPurchases = new ArrayList<PurchaseBean>();

    public void addPurchase(PurchaseBean purchase) {
        mPurchases.add(purchase);
    }

    public List<PurchaseBean> getAllPurchases() {
        return new ArrayList<PurchaseBean>(mPurchases);
    }
}
