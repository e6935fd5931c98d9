// Stand-in for com.jirbo.adcolony.AdColonyV4VCListener (AdColony SDK, not to be had here).
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
