/*
 * Runs one refresh pass: it fetches the feed and stores it when it is new, otherwise falls back to
 * the stored copy. It then parses that text into moreGames.moreGameBean and downloads its images.
 */
package com.common.android.moregame;

import android.text.TextUtils;
import android.util.Log;

class MoreGamesJsonLoader implements Runnable
{

    final MoreGames moreGames;

    MoreGamesJsonLoader(MoreGames parentCtr)
    {
        moreGames = parentCtr;
    }

    @Override
    public void run() {
        String moreGamesJson = moreGames.requestMoreGameData();
        String oldJson = moreGames.sharedPreferences.getString("json", "");
        // A failed or empty fetch falls back to the last stored feed, so paths stay available
        // offline.
        if (!TextUtils.isEmpty(moreGamesJson) && (!moreGamesJson.equals(oldJson)||TextUtils.isEmpty(oldJson))) {
            Log.d("MoreGames", "new json:" + moreGamesJson);
            moreGames.sharedPreferences.edit().putString("json",moreGamesJson).commit();
            moreGames.moreGameBean = moreGames.parseJson(moreGamesJson);
        } else {
            Log.d("MoreGames", "old json:" + oldJson);
            moreGames.moreGameBean = moreGames.parseJson(oldJson);
        }
        moreGames.downLoadIcon(moreGames.moreGameBean);
    }

}
