// Stand-in for com.facebook.ads.Ad (Facebook Audience Network SDK, not to be had here): what every
// FAN ad is; callbacks hand it back.
package com.facebook.ads;

public interface Ad {
}
