package com.common.android.moregame;

/**
 * Settings of the more-games feed shared by every MoreGames instance.
 */
public class MoreGamesActivityForJNI {
    /** Sent as the platform= value of the feed's address; set by MoreGames(context, localFlag) and show. */
    public static int PLATFORM;
    /** Logs the feed's address when true. */
    public static boolean DEBUG_INFO = false;
}
