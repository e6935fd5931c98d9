/*
 * Fetches a JSON feed listing other apps from a server whose base address comes from the app's
 * manifest metadata, downloads the feed's button images and app icons into the app's external
 * pictures folder, and reports their local paths to Java or Unity callers. init() must run before
 * refreshIcons(), because the loader reads sharedPreferences. refreshIcons() runs
 * MoreGamesJsonLoader on a new thread, which requests, caches, parses and downloads one step after
 * another. It then maps the parsed bean to local file paths with parseToReult and posts
 * MoreGamesIconsNotifier to the main looper. show() opens the same server page through a view
 * intent.
 */
package com.common.android.moregame;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.ads.tools.AdsTools;
import com.common.android.analytics.AnalyticsUtils;
import com.common.android.analyticscenter.listener.UnityMessageListener;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreGames
{
    /**
     * Same manifest metadata key that iconsInfoUrlBuilder reads, as a literal, for the server base
     * address.
     */
    public static final String STR_DOMIN = "ServerBaseUrl";
    private static final String TAG = "MoreGames";
    /**
     * Shared instance made on the first getInstance call; the context passed to later calls is
     * ignored.
     */
    protected static MoreGames instance;
    protected MoreGameListener listener = null;

    /**
     * Stores the context and the folder that downloaded images go into; parseUrlToFilePath creates
     * the folder when it is needed.
     */
    protected MoreGames(final Context context)
    {
        this.mContext = context;
        dirFile = this.mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    protected MoreGames(Context context, int localFlag) {
        this.mContext = context;
        dirFile = this.mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // PLATFORM is static, so this flag changes the platform query value for every later URL
        // build, not just this instance.
        MoreGamesActivityForJNI.PLATFORM = localFlag;
    }

    // string builder for cache
    protected static StringBuilder Cache_StringBuilder = new StringBuilder();

    private String testUrl = "http://203.0.113.5:6789/more/android_amazon_sampleapp_paid/?platform=33&top=";
    private String testIosUrl = "https://services.studio.example/more/sampleapp/en-US/00000000-0000-0000-0000-000000000000/?model=iPhone_Simulator&sysVer=9.0&bundleVer=1.4&bundleID=com.studio.sampleapp&title=&v=2&top=&landscape=1";

    protected Context mContext;

    protected int downloadFlag;

    /**
     * Set by MoreGamesJsonLoader on the worker thread; stays null until a feed parses.
     */
    protected MoreGameBean moreGameBean = null;

    /**
     * Starts empty, so the path getters return "" before the first refresh; refreshIcons replaces
     * the whole object rather than changing it.
     */
    protected MoreGamesReultBean moreGamesReultBean = new MoreGamesReultBean();

    public static MoreGames getInstance(Context context) {
        if (instance == null) {
            instance = new MoreGames(context);
        }
        return instance;
    }

    private void noticeUi() {
        // Posting to the main looper makes the listener and Unity callbacks run on the UI thread,
        // whatever thread finished the downloads.
        new Handler(Looper.getMainLooper()).post(new MoreGamesIconsNotifier(this));
    }

    private File dirFile = null;

    UnityMessageListener unityMessageListener;

    /**
     * Unity object name that MoreGamesIconsNotifier passes as the target of its finished message.
     */
    private String gameObjName;

    /**
     * Name of the private preferences file opened by init().
     */
    private final String MOREGAME_PICTURE_CONFIG = "MOREGAME_PICTURE_CONFIG";

    /**
     * Matches the key under which MoreGamesJsonLoader stores the last feed body.
     */
    private final String JSON = "json";

    SharedPreferences sharedPreferences = null;

    /**
     * A Runnable that downloads one image to the local path derived from its URL and reports the
     * outcome to downloadCallback; downLoadIcon calls run() directly, so no thread is started.
     */
    class DownloadThread implements Runnable {

        /**
         * Tags tell downloadCallback which image it is; index is -1 for the three button images
         * and the list position for app icons.
         */
        public static final String TAG_BTN_IMG = "btn_img";
        public static final String TAG_SECONDARY_BTN_IMG = "secondary_btn_img";
        public static final String TAG_DEFAULT_APP_ICON = "default_app_icon";
        public static final String TAG_APP = "app";

        private String url = "";
        private String tag = "";
        private int index = -1;

        public DownloadThread(String url, String tag, int ind) {
            this.url = url;
            this.tag = tag;
            this.index = ind;
        }

        @Override
        public void run() {
            // The cache is keyed by file name only, e.g. ".../img/icon.png" maps to
            // "<pictures>/icon.png", so any existing file with that name is reported as done and
            // no request is made.
            String localPath = parseUrlToFilePath(url);
            File dstPicture_File = new File(localPath);
            if (dstPicture_File.exists()) {
                //返回
                downloadCallback(true, dstPicture_File.getAbsolutePath(), tag, index);
                Log.i(TAG, "run: DownloadThread file has been downloaded, return.");
                return;
            }
            InputStream inputStream = null;
            try {
                if (url == null && url.length() <= 0) {
                    //返回
                    downloadCallback(false, null, tag, index);
                    Log.w(TAG, "run: DownloadThread error url is null");
                    return;
                }

                URL getURL = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) getURL.openConnection();
                // Five-second limit on opening the connection; any status other than 200 counts as
                // failure and writes nothing.
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                } else {
                    downloadCallback(false, null, tag, index);
                    Log.w(TAG, "run: DownloadThread exception errorCode : " + conn.getResponseCode());
                    return;
                }
            } catch (Exception e) {
                downloadCallback(false, null, tag, index);
                Log.w(TAG, "run: DownloadThread Exception : " + e.getMessage());
                e.printStackTrace();
                return;
            }

            try {
                // The image is decoded and then re-encoded as PNG, so the saved file is PNG
                // whatever the served format, while the file name keeps the URL's extension; PNG
                // ignores the quality value 80.
                Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                // Nothing is saved for a body that is no image.
                if (bmp == null) {
                    throw new IOException("not an image");
                }
                // The output file is opened only after a successful decode, so a failed download
                // leaves no file for the existence check above to mistake for a finished one.
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(dstPicture_File));
                bmp.compress(Bitmap.CompressFormat.PNG, 80, bos);
                bos.flush();
                bos.close();
            } catch (IOException e) {
                downloadCallback(false, null, tag, index);
                Log.w(TAG, "run: DownloadThread save file IOException : " + e.getMessage());
                e.printStackTrace();
                return;
            }
            //返回
            downloadCallback(true, dstPicture_File.getAbsolutePath(), tag, index);
        }
    }

    /**
     * Called when a DownloadThread finishes.
     */
    private void downloadCallback(boolean result, String filePath, String tag, int index){
        // Locking on the class object only orders the log output; no state is changed, and
        // failures are logged only for app icons.
        synchronized (DownloadThread.class) {
            if (result){
                Log.i(TAG, "downloadCallback: success url: " + tag + " filePath : " + filePath + " index : " + index);
            }else if (DownloadThread.TAG_APP.equals(tag)){
                Log.w(TAG, "downloadCallback: fail url: " + tag + " index : " + index);
            }
        }
    }

    /**
     * Each run() is called directly, so the downloads (the three images, then each app's icon)
     * happen one after another on the calling thread and block it; a null bean does nothing.
     */
    final void downLoadIcon(MoreGameBean bean) {
        if (bean != null) {
            String url = bean.btn_img;
            new DownloadThread(url, DownloadThread.TAG_BTN_IMG, -1).run();

            url = bean.default_app_icon;
            new DownloadThread(url, DownloadThread.TAG_DEFAULT_APP_ICON, -1).run();

            url = bean.secondary_btn_img;
            new DownloadThread(url, DownloadThread.TAG_SECONDARY_BTN_IMG, -1).run();

            // The loop checks for a null list on each pass; the position i is passed along so the
            // callback can report which app icon it was.
            for (int i = 0; bean.apps != null && i < bean.apps.size(); i++) {
                new DownloadThread(bean.apps.get(i).icon, DownloadThread.TAG_APP, i).run();
            }
        }
    }

    //return config url
    private String iconsInfoUrlBuilder() {
        // Builds "<base>/more/<last package
        // segment>/<language>/<UDID>/?model=...&sysVer=...&bundleVer=...&bundleID=...&platform=...";
        // returns null when the app's own package info cannot be read.
        PackageInfo info = null;
        PackageManager pm = mContext.getApplicationContext().getPackageManager();
        try {
            info = pm.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info == null)
        {
            return null;
        }
        // The static buffer may still hold the previous URL, so it is emptied before the package
        // name is put in.
        cleanStringCache();
        String appName = info.packageName;
        Cache_StringBuilder.append(appName);
        // For "com.studio.sampleapp" the last dot gives "sampleapp"; a name with no dot gives
        // index -1 and so the whole name.
        int lastIndex = Cache_StringBuilder.lastIndexOf(".");
        String lastPackageSegment = Cache_StringBuilder.substring(lastIndex+1);
        // Spaces in the model are turned into underscores, e.g. "Pixel 7" becomes "Pixel_7"; no
        // other value below is URL-encoded.
        String model = Build.MODEL.replace(" ", "_");
        // Emptied again so the URL starts with the base address and not with the package name used
        // above.
        cleanStringCache();
        Cache_StringBuilder.append(AdsTools.getMetaData(mContext, "ServerBaseUrl"))
                .append("/more/")
                .append(lastPackageSegment).append("/")
                .append(mContext.getResources().getConfiguration().locale.getLanguage())
                .append("/")
                .append(AnalyticsUtils.getUDID(mContext))
                .append("/?model=")
                .append(model)
                .append("&sysVer=")
                .append(Build.VERSION.RELEASE)
                .append("&bundleVer=")
                .append(info.versionName)
                .append("&bundleID=")
                .append(info.packageName)
                .append("&platform=")
                .append(MoreGamesActivityForJNI.PLATFORM);
        return Cache_StringBuilder.toString();
    }

    /**
     * clean string cache for reuse
     */
    protected static void cleanStringCache()
    {
        // Empties the buffer in place; the same static object is reused by the next build.
        Cache_StringBuilder.delete(0, Cache_StringBuilder.length());
    }

    /**
     * Returns the body with its lines joined and their line breaks dropped, null on a non-200
     * status, and an empty or partly read string if an exception was thrown.
     */
    final String requestMoreGameData()
    {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try
        {
            String iconsInfoUrl = iconsInfoUrlBuilder();
            // Adds the feed version and a bare "top" key with no value.
            iconsInfoUrl += ("&v=" + 2 + "&top");
            if (MoreGamesActivityForJNI.DEBUG_INFO) {
                Log.d(TAG, "icon infor url:" + iconsInfoUrl);
            }
            Log.w(TAG,"icon infor url string:" + iconsInfoUrl);
            URL getURL = new URL(iconsInfoUrl);
            HttpURLConnection connection = (HttpURLConnection) getURL.openConnection();
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == code)
            {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String str = null;
                while (null != (str = reader.readLine()))
                    sb.append(str);
            }
            else
            {
                connection.disconnect();
                // This null and the empty string from the exception path look the same to
                // MoreGamesJsonLoader, which tests both with TextUtils.isEmpty.
                return null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != reader) try
            {
                reader.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * Returns null for empty input; getString and getJSONArray throw on a missing key, so a bad
     * feed yields a bean with only the fields read before the failure, and apps left null.
     */
    final MoreGameBean parseJson(String json) {
        MoreGameBean tmpGameBean = null;
        if (!TextUtils.isEmpty(json)) {
            tmpGameBean = new MoreGameBean();
            try {

                JSONObject responseObject = new JSONObject(json);

                tmpGameBean.btn_img = responseObject.getString("btn_img");
                tmpGameBean.default_app_icon = responseObject.getString("default_app_icon");
                tmpGameBean.secondary_btn_img = responseObject.getString("secondary_btn_img");

                Log.i("parseJson------>", "btn_img: " + tmpGameBean.btn_img);
                Log.i("parseJson------>", "default_app_icon: " + tmpGameBean.default_app_icon);
                Log.i("parseJson------>", "secondary_btn_img: " + tmpGameBean.secondary_btn_img);
                JSONArray jsonArray = responseObject.getJSONArray("apps");
                // A missing "apps" array throws first, leaving apps null; downLoadIcon and
                // parseToReult both allow for that.
                tmpGameBean.apps = parseJsonAppBean(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tmpGameBean;
    }

    /**
     * Entries are read in order and an entry is added only after all seven keys are read, so the
     * first malformed entry stops the loop: with three entries and the second missing "icon", one
     * app is returned.
     */
    private ArrayList<MoreGameBean.AppsBean> parseJsonAppBean(JSONArray array) {
        ArrayList<MoreGameBean.AppsBean> tmpApp = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject responseObject = array.getJSONObject(i);
                MoreGameBean.AppsBean appBean = new MoreGameBean.AppsBean();
                appBean.name = responseObject.getString("name");
                appBean.url = responseObject.getString("url");
                appBean.url_scheme = responseObject.getString("url_scheme");
                appBean.bundle_id = responseObject.getString("bundle_id");
                appBean.click_callback = responseObject.getString("click_callback");
                appBean.icon = responseObject.getString("icon");
                appBean.id = responseObject.getInt("id");
                tmpApp.add(appBean);

                Log.i("parseJson-app----->", "name: " + appBean.name);
                Log.i("parseJson-app----->", "url: " + appBean.url);
                Log.i("parseJson-app----->", "url_scheme: " + appBean.url_scheme);
                Log.i("parseJson-app----->", "bundle_id: " + appBean.bundle_id);
                Log.i("parseJson-app----->", "appClickCallback: " + appBean.click_callback);
                Log.i("parseJson-app----->", "icon: " + appBean.icon);
                Log.i("parseJson-app----->", "id: " + appBean.id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tmpApp;
    }

    /**
     * Only derives paths, without checking that the files exist; the getters do that check. Icon
     * paths are stored by app position, 0 for the first app.
     */
    private MoreGamesReultBean parseToReult(MoreGameBean moreGameBean) {
        MoreGamesReultBean resultBean = new MoreGamesReultBean();
        resultBean.defaultAppIconPath = parseUrlToFilePath(moreGameBean.default_app_icon);
        resultBean.buttonImagePath = parseUrlToFilePath(moreGameBean.btn_img);
        resultBean.smallButtonImagePath = parseUrlToFilePath(moreGameBean.secondary_btn_img);
        if (moreGameBean.apps != null){
            int size = moreGameBean.apps.size();
            for (int i = 0; i < size; i++) {
                String iconsPath = parseUrlToFilePath(moreGameBean.apps.get(i).icon);
                resultBean.IconsPath.put(i, iconsPath);
            }
        }
        return resultBean;
    }

    private String parseUrlToFilePath(String url) {
        if (!dirFile.exists())
            dirFile.mkdirs();
        String subString = url.substring(url.lastIndexOf('/'));
        return dirFile.getAbsolutePath() + subString;
    }

    public String getGameObjName()
    {
        return gameObjName;
    }

    public String getDefaultAppIconPath() {
        String resultStr = moreGamesReultBean.defaultAppIconPath;
        Log.d(TAG, "getDefaultAppIconPath is called , value: " + resultStr);

        // An unset path or a file that was never saved gives "", so callers only need to test for
        // an empty string.
        if (TextUtils.isEmpty(resultStr) || !new File(resultStr).exists()) {
            Log.e(TAG, "DefaultAppIconPath is illegal,");
            return "";
        }
        Log.i(TAG, "DefaultAppIconPath is ok,  value is " + resultStr);
        return resultStr;
    }

    public String getButtonImagePath() {
        String resultStr = moreGamesReultBean.buttonImagePath;
        Log.d(TAG, "getButtonImagePath is called , value: " + resultStr);

        if (TextUtils.isEmpty(resultStr) || !new File(resultStr).exists()) {
            Log.e(TAG, "ButtonImagePath is illegal,");
            return "";
        }
        Log.i(TAG, "ButtonImagePath is ok,  value is " + resultStr);
        return resultStr;
    }

    public String getSmallButtonImagePath() {
        String resultStr = moreGamesReultBean.smallButtonImagePath;
        Log.d(TAG, "getSmallButtonImagePath is called , value: " + resultStr);

        if (TextUtils.isEmpty(resultStr) || !new File(resultStr).exists()) {
            Log.e(TAG, "SmallButtonImagePath is illegal,");
            return "";
        }
        Log.i(TAG, "SmallButtonImagePath is ok,  value is " + resultStr);
        return resultStr;
    }

    /**
     * Reads the path stored for app position 0.
     */
    public String getFirstAppIconPath() {
        String resultStr = null;
        if (null != moreGamesReultBean.IconsPath
                && moreGamesReultBean.IconsPath.size() > 0) {
            resultStr = moreGamesReultBean.IconsPath.get(0);
        }
        Log.d(TAG, "getFirstAppIconPath is called , value: " + resultStr);

        if (TextUtils.isEmpty(resultStr) || !new File(resultStr).exists()) {
            Log.e(TAG, "FirstAppIconPath is illegal,");
            return "";
        }
        Log.i(TAG, "FirstAppIconPath is ok,  value is " + resultStr);
        return resultStr;
    }

    /**
     * All or nothing: paths are copied in order for positions 0 to size-1, and if any one is empty
     * or its file is missing, an empty list is returned in place of the whole list.
     */
    public ArrayList<String> getIconsPath() {
        Log.d(TAG, "getIconsPath is call ");
        ArrayList<String> list = new ArrayList<String>();
        if (null != moreGamesReultBean.IconsPath
                && moreGamesReultBean.IconsPath.size() > 0) {
            list = new ArrayList<String>();
            for (int i = 0; i < moreGamesReultBean.IconsPath.size(); ++i) {
                list.add(moreGamesReultBean.IconsPath.get(i));
            }
        }
        if (list != null) {
            for (String lpath : list) {
                if (TextUtils.isEmpty(lpath) || !new File(lpath).exists()) {
                    Log.e(TAG,
                            "IconsPath has illegal path so return an empty list");
                    // Icon Path error, return new instance list
                        list = new ArrayList<String>();
                    break;
                }
            }
            Log.i(TAG, "IconsPath is ok,  value is " + list);
            return list;
        }
        return list;
    }

    /**
     * Joins the checked paths with commas for Unity, e.g. ["a.png","b.png"] gives "a.png,b.png";
     * an empty list gives "".
     */
    public String getIconsPathForUntiy3D() {
        String allIconPaths = "";
        ArrayList<String> lIconPaths = getIconsPath();
        if (null != lIconPaths && !lIconPaths.isEmpty()) {
            for (String path : lIconPaths) {
                allIconPaths += path + ",";
            }
            if (allIconPaths.endsWith(",")) {
                allIconPaths = allIconPaths.substring(0,
                        allIconPaths.lastIndexOf(","));
            }
        }
        return allIconPaths;
    }

    public void init()
    {
        // Must run before refreshIcons(), because MoreGamesJsonLoader reads and writes this
        // object.
        sharedPreferences = mContext.getSharedPreferences(MOREGAME_PICTURE_CONFIG, Context.MODE_PRIVATE);
    }

    public void show(int localFlag)
    {
        show(localFlag, null);
    }

    /**
     * Opens the more-games page (the feed's address without "&v=2") with the map's entries added
     * to its query; flag is the platform, as in show(int).
     */
    public void show( int flag,HashMap moreGameMap){
        MoreGamesActivityForJNI.PLATFORM = flag;
        // PLATFORM is set just above so iconsInfoUrlBuilder puts this flag into the query;
        // Uri.Builder encodes each added key and value.
        Uri.Builder builder = Uri.parse(iconsInfoUrlBuilder() + "&top").buildUpon();
        if (moreGameMap != null) {
            for (Object key : moreGameMap.keySet()) {
                builder.appendQueryParameter(String.valueOf(key), String.valueOf(moreGameMap.get(key)));
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        // Needed because mContext may not be an Activity, and starting an activity from another
        // kind of context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    public void setGameObjName(String GameObjName) {
        this.gameObjName = GameObjName;
    }

    public UnityMessageListener getUnityMessageListener() {
        return unityMessageListener;
    }

    public void setUnityMessageListener(
            UnityMessageListener unityMessageListener) {
        this.unityMessageListener = unityMessageListener;
    }

    /**
     * Fetches the feed and its images off the main thread (call init() first), then notifies the
     * listener and Unity on the main thread.
     */
    public void refreshIcons() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs the loader on this worker thread: request, cache, parse and every image
                // download finish before the lines below.
                new MoreGamesJsonLoader(MoreGames.this).run();
                // If no feed could be parsed, nothing is notified and the previous paths stay in
                // place.
                if (moreGameBean != null) {
                    moreGamesReultBean = parseToReult(moreGameBean);
                    noticeUi();
                }
            }
        }).start();
    }

    public void setListener(MoreGameListener listener)
    {
        this.listener = listener;
    }

}
