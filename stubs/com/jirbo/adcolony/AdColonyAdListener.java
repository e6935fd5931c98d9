// Stand-in for com.jirbo.adcolony.AdColonyAdListener (AdColony SDK, not to be had here).
package com.jirbo.adcolony;

public interface AdColonyAdListener {
    void onAdColonyAdStarted(AdColonyAd ad);

    void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
