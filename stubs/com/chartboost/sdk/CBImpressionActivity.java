// Stand-in for com.chartboost.sdk.CBImpressionActivity (Chartboost SDK, not to be had here): the
// Activity a Chartboost ad runs in.
package com.chartboost.sdk;

import android.app.Activity;

public class CBImpressionActivity extends Activity {
}
