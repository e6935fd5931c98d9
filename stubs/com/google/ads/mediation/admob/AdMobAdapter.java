// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (AdMob SDK, not to be had here): the
// class only names whose network extras an AdRequest carries.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
