package com.common.android.moregame;

/**
 * The game's listener for the more-games feed: called on the main thread once the feed's images
 * are downloaded, so the path getters of MoreGames can be read.
 */
public interface MoreGameListener {
    void onMoreGameIconDowloaded();
}
