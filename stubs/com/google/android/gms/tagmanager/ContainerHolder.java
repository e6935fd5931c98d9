package com.google.android.gms.tagmanager;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Stand-in for Google Tag Manager's ContainerHolder. Tag Manager's download service can't be had
 * here, so a load reads the app's default container from a raw resource instead: a JSON object of
 * string values. A 0 resource id, or a resource that can't be read or parsed, leaves a failed
 * status and no container. refresh() loads again.
 */
public class ContainerHolder {
    private static final String TAG = "ContainerHolder";

    public interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }

    private final Context context;
    private final String containerId;
    private final int defaultContainerResourceId;
    private final boolean verbose;
    private Container container;
    private Status status;

    ContainerHolder(Context context, String containerId, int defaultContainerResourceId, boolean verbose) {
        this.context = context;
        this.containerId = containerId;
        this.defaultContainerResourceId = defaultContainerResourceId;
        this.verbose = verbose;
        load();
    }

    public Status getStatus() {
        return status;
    }

    public Container getContainer() {
        return container;
    }

    public void refresh() {
        load();
    }

    private void load() {
        try {
            InputStream in = context.getResources().openRawResource(defaultContainerResourceId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            container = new Container(new JSONObject(out.toString("UTF-8")));
            status = new Status(Status.SUCCESS);
            if (verbose) {
                Log.v(TAG, "container " + containerId + " loaded from resource " + defaultContainerResourceId);
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot load container " + containerId + " from resource " + defaultContainerResourceId, e);
            container = null;
            status = new Status(Status.ERROR);
        }
    }
}
