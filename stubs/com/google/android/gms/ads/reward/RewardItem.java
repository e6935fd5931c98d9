// Stand-in for com.google.android.gms.ads.reward.RewardItem (AdMob SDK, not to be had here): the
// reward a watched rewarded video grants.
package com.google.android.gms.ads.reward;

public class RewardItem {
    private final String mType;
    private final int mAmount;

    public RewardItem(String type, int amount) {
        mType = type;
        mAmount = amount;
    }

    public String getType() {
        return mType;
    }

    public int getAmount() {
        return mAmount;
    }
}
