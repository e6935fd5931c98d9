package com.common.android.moregame;

import android.util.Log;

import com.common.android.analyticscenter.utils.AppPlateform;

class MoreGamesIconsNotifier implements Runnable
{
    final MoreGames moreGames;

    MoreGamesIconsNotifier(MoreGames parentCtr)
    {
        moreGames = parentCtr;
    }

    /**
     * Notifies the Java listener, then the Unity object named by getGameObjName; each is skipped
     * when unset.
     */
    @Override
    public void run()
    {
        Log.d("MoreGames", "MoreGameIconDowloaded 下载完成");
        if (null != moreGames.listener)
        {
            moreGames.listener.onMoreGameIconDowloaded();
        }
            /*
             * if android used Unity3D tool, call Unity3D method, notify
			 * that icons
			 * is downloaded, unity3D could refresh icons from SD card
			 */
        if (AppPlateform.isUnity3D() && null != moreGames.unityMessageListener)
        {
            moreGames.unityMessageListener.sendMessage(moreGames.getGameObjName(),
                    "OnMoreGameDownloadImagesFinished", "icons download finished");
        }
    }

}
