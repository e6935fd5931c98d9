// Stand-in for com.google.android.gms.ads.AdActivity (AdMob SDK, not to be had here): the Activity
// a full-screen AdMob ad runs in.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
