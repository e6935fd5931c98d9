// Stand-in for com.jirbo.adcolony.AdColonyAd (AdColony SDK, not to be had here): how a show attempt
// ended. The stand-in's user always watches to the end, so it is never skipped or canceled.
package com.jirbo.adcolony;

public class AdColonyAd {
    boolean mShown;
    boolean mNoFill;

    public boolean shown() {
        return mShown;
    }

    public boolean noFill() {
        return mNoFill;
    }

    public boolean notShown() {
        return !mShown;
    }

    public boolean skipped() {
        return false;
    }

    public boolean canceled() {
        return false;
    }
}
