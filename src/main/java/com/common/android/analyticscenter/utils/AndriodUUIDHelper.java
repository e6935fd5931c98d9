package com.common.android.analyticscenter.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AndriodUUIDHelper {

    private static final String TAG = "AndroidUUIDHelper";
    private static volatile boolean bFoundIdFinished = false;
    private static boolean bGPServiceAviable = false;
    private static String gaid;
    private static AndroidUUIDListener listener;

    private static volatile String uuid;

    public AndriodUUIDHelper() {
    }

    /**
     * Returns the Play Services advertising id, or null when the lookup throws one of the four
     * caught exceptions. The call blocks, so it runs only on the thread started by
     * initGPAdverstingId.
     */
    private static String getGPAdverstingId(Context context) {
        AdvertisingIdClient.Info adInfo = null;

        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            // Unrecoverable error connecting to Google Play services (e.g.,
            // the old version of the service doesn't support getting AdvertisingId).
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Google Play services is not available entirely.
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            // Encountered an unexpected, unrecoverable state related google-play-services
            // (e.g., mis-linkage, mis-versioning...).
            e.printStackTrace();
        }
        return adInfo != null ? adInfo.getId() : null;
    }

    public static String getGaid() {
        return gaid;
    }

    public static String getUUID() {
        // Stays false until the background thread has set uuid, so callers get null while a lookup
        // is still running.
        if (bFoundIdFinished) {
            return uuid;
        } else {
            Log.w("AndroidUUIDHelper", "uuid was generated in a asynchronous thread,you should call initGPAdverstingId(context) first ");
            return null;
        }
    }

    public static void initGPAdverstingId(final Context context) {
        // Cleared first so getUUID returns null from the start of a new lookup.
        bFoundIdFinished = false;

        // Resolves the advertising id in the background, falling back to a random uuid
        Thread thread = new Thread() {

            public void run() {
                // Once uuid is set, later threads do no lookup and do not call the listener, and
                // only mark it as found again. One lookup runs at a time.
                synchronized (AndriodUUIDHelper.class) {
                    if (uuid == null) {
                        gaid = getGPAdverstingId(context);
                        if (gaid == null) {
                            // When no advertising id is available, a random id is used and gaid stays
                            // null.
                            uuid = UUID.randomUUID().toString();
                        } else {
                            uuid = gaid;
                        }
                        // Set before the listener call, so getUUID called inside the callback already
                        // returns uuid.
                        bFoundIdFinished = true;
                        if (listener != null) {
                            // The listener runs on this background thread, not on the UI thread.
                            listener.onUUIDCompleted(AndriodUUIDHelper.uuid);
                        }
                    } else {
                        bFoundIdFinished = true;
                    }
                }
            }

        };

        thread.start();

    }

    public static boolean isGPServiceAviable() {
        return bGPServiceAviable;
    }

    public static void setListener(AndroidUUIDListener _listener) {
        listener = _listener;
    }

}
