// Stand-in for com.chartboost.sdk.Libraries.CBLogging (Chartboost SDK, not to be had here): its
// log levels.
package com.chartboost.sdk.Libraries;

public class CBLogging {
    public enum Level {
        ALL
    }
}
