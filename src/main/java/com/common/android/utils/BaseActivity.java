/*
 * Relays permission outcomes to the PermissionHelper singleton and forwards analytics callbacks
 * from app and ad code to the AnalyticsCenter singleton, letting the superclass handle each system
 * callback first.
 */
package com.common.android.utils;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.listener.AnalyticsListener;
import com.common.android.permission.PermissionHelper;

import java.util.HashMap;

public abstract class BaseActivity extends AppCompatActivity implements AnalyticsListener,AdsAnalyticsListener {

    private static final String TAG = "BaseActivity";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on by request code alone; resultCode and data are not
        // forwarded.
        PermissionHelper.getInstance().checkPermissionsGranted(requestCode);
    }

    @Override
    public void onAdsAnalytics(HashMap<String, Object> adDataMap){
        if(adDataMap != null && !adDataMap.isEmpty()){
            // The non-empty map must hold Category, Action and Label entries, since a missing one
            // makes toString throw a NullPointerException.
            String category = adDataMap.get("Category").toString();
            String action = adDataMap.get("Action").toString();
            String label =adDataMap.get("Label").toString();
            // Ad events are always sent with a fixed value of -1.
            AnalyticsCenter.getInstace().sendEvent(category, action, label, -1L);
        }
    }

    @Override
    public void onAnalytics(String category, String action){
        AnalyticsCenter.getInstace().sendEvent(category, action);
    }

    @Override
    public void onAnalytics(String category, String action, String label, long value){
        AnalyticsCenter.getInstace().sendEvent(category, action, label, value);
    }

      @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d(TAG, "-----onRequestPermissionsResult-------");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permissions and grantResults are parallel arrays, passed together so each result stays
        // matched to its permission.
        PermissionHelper.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
