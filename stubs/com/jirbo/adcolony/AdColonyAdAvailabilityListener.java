// Stand-in for com.jirbo.adcolony.AdColonyAdAvailabilityListener (AdColony SDK, not to be had here).
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
