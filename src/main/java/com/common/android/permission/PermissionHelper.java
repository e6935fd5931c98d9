package com.common.android.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for runtime permissions and tells the game's callback, for each one, whether it is granted.
 * BaseActivity hands it the permission results and every activity result (as on the way back from
 * the settings screen).
 */
public class PermissionHelper {
    private static PermissionHelper instance;

    public interface PermissionListener {
        void onPermissionResult(String permission, boolean granted);
    }

    private Context mContext;
    private final Map<Integer, String[]> mRequests = new HashMap<Integer, String[]>();
    private final Map<String, PermissionListener> mListeners = new HashMap<String, PermissionListener>();

    private PermissionHelper() {
    }

    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    /**
     * The answer reaches the listener through notifyPermissionsChange; before Android 6 the
     * permissions are granted at install and reported at once.
     */
    public void requestPermissions(Activity activity, int requestCode, String[] permissions, PermissionListener listener) {
        mContext = activity.getApplicationContext();
        mRequests.put(requestCode, permissions);
        for (String permission : permissions) {
            mListeners.put(permission, listener);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        } else {
            checkPermissionsGranted(requestCode);
        }
    }

    public void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            report(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Checks again the permissions asked under requestCode; other codes are ignored.
     */
    public void checkPermissionsGranted(int requestCode) {
        String[] permissions = mRequests.get(requestCode);
        if (permissions == null) {
            return;
        }
        for (String permission : permissions) {
            report(permission, mContext.checkPermission(permission, Process.myPid(), Process.myUid())
                    == PackageManager.PERMISSION_GRANTED);
        }
    }

    private void report(String permission, boolean granted) {
        PermissionListener listener = mListeners.get(permission);
        if (listener != null) {
            listener.onPermissionResult(permission, granted);
        }
    }
}
