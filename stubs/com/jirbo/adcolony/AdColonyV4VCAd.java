// Stand-in for com.jirbo.adcolony.AdColonyV4VCAd (AdColony SDK, not to be had here): a rewarded
// video in the first configured zone. show() in an active zone starts it, grants the reward
// (success, "reward", 1) to the V4VC listeners and finishes shown; in any other zone it finishes
// with no fill. Callbacks come on the main looper.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public class AdColonyV4VCAd extends AdColonyAd {
    private AdColonyAdListener mListener;

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        mListener = listener;
        return this;
    }

    public void show() {
        final boolean active = "active".equals(AdColony.statusForZone(AdColony.firstZone()));
        Handler handler = new Handler(Looper.getMainLooper());
        if (active) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onAdColonyAdStarted(AdColonyV4VCAd.this);
                }
            });
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (active) {
                    for (AdColonyV4VCListener listener : AdColony.v4vcListeners()) {
                        listener.onAdColonyV4VCReward(new AdColonyV4VCReward(true, "reward", 1));
                    }
                }
                mShown = active;
                mNoFill = !active;
                mListener.onAdColonyAdAttemptFinished(AdColonyV4VCAd.this);
            }
        });
    }
}
