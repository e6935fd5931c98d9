package com.common.android.moregame;

import java.util.HashMap;

/**
 * The local file paths of the feed's images; IconsPath maps each app's index to its icon's path.
 */
public class MoreGamesReultBean {
    public String defaultAppIconPath;
    public String buttonImagePath;
    public String smallButtonImagePath;
    public HashMap<Integer, String> IconsPath = new HashMap<Integer, String>();
}
