package com.common.android.analyticscenter.utils;

/**
 * Told the device id once AndriodUUIDHelper has found it.
 */
public interface AndroidUUIDListener {
    void onUUIDCompleted(String uuid);
}
