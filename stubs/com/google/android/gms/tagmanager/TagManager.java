package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;

/**
 * Stand-in for Google Tag Manager's TagManager. No container is downloaded: a load reads the
 * default container from the raw resource given (see ContainerHolder) and hands the holder over
 * through a PendingResult, on the main looper.
 */
public class TagManager {
    private static TagManager instance;

    private final Context context;
    private boolean verboseLogging;

    private TagManager(Context context) {
        this.context = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setVerboseLoggingEnabled(boolean enable) {
        verboseLogging = enable;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        return new PendingResult<ContainerHolder>(
                new ContainerHolder(context, containerId, defaultContainerResourceId, verboseLogging));
    }
}
