/*
 * Wraps Google Play billing (platformCode 32) and the Amazon store (any other code) behind one
 * singleton that app code and a Cocos2d-x or Unity layer use for setup, purchase, query/restore
 * and consume. The expected order is: construct, set platformCode, call initIAP, then
 * onStartSetupBilling, whose callback sets setupPrepared; purchase, query and consume calls before
 * that fail with code 11. Each public request records the caller's listener, checks setup and
 * network, then hands one of the private listeners to mHelper or amazonPurchase. Those listeners
 * update PurchaseDatabase, forward to the caller's listener, and report to the native or Unity
 * layer only if the matching *Native flag was set by a _Native entry point. The flag is cleared
 * after that one report.
 */
package com.common.android.iap;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.iap_amazon.Purchase;
import com.common.android.iap_googleplay.IapHelper;
import com.common.android.iap_googleplay.PurchaseDatabase;
import com.common.android.analytics.AnalyticsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用计费服务<br>
 * {@code IapHelper mHelper}为初始化后的Google Play支付帮助类
 */
public class SSCIAPHelper {
    /**
     * Set by the constructor, so getInstance returns null until one helper is built, and each
     * later construction replaces it.
     */
    private static SSCIAPHelper instance = null; // 单例

    /**
     * Created only by init_IAP_GP and nulled by destory; code paths taken when platformCode is 32
     * dereference it without a null check.
     */
    public IapHelper mHelper = null; // 初始化类

    /**
     * Becomes true only in initNativeEnv; init_IAP_GP sets it back to false, so calling initIAP
     * after initNativeEnv stops setup reports and nativeFinalize.
     */
    protected boolean mBNativeInited = false; // 是否将结果返回给native层
    protected boolean mIsDebugMode = false;
    private String gameObjName; // unity层对象名
    /**
     * Set true when the setup callback runs, whether or not setup succeeded; purchase, query and
     * consume requests check it first.
     */
    protected boolean setupPrepared; // 是否安装完成
    protected Context mContext; // 整个框架上下文
    /**
     * The caller-supplied listeners are overwritten on each request, so only the most recent
     * caller is notified.
     */
    protected OnQueryListener queryListener;
    protected OnPurchaseListener purchaseListener;
    protected OnConsumeListener consumeListener;
    protected OnSetupListener setupListener;
    /**
     * These strings are the item types passed to onPurchase; only the Unmanaged value is tested,
     * to decide on auto-consume.
     */
    public static final String SKU_TYPE_UNMANAGE = "Unmanaged"; //消耗品
    public static final String SKU_TYPE_MANAGE = "Managed"; //非消耗品

    //平台代码：32为GooglePlay，33为Amazon
    public static int platformCode;

    // Consume Flag
    protected boolean consumeNative = false;
    // Purchase Flag
    protected boolean purchaseNative = false;
    // Query Flag
    protected boolean queryNative = false;

    /**
     * When this is null, Unity reports are dropped but the *Native flags are still cleared.
     */
    private UnityMessageListener unityMessageListener;
    /** key: sku; value: type */
    private Map<String, String> cacheSkus;
    /**
     * Overwritten on each purchase and used as the cacheSkus key in onPurchase.
     */
    protected String lastPurchaseKey;
    /**
     * Receives server inventory results and copies them into the local purchase table: state 2 is
     * stored as 0, and any other state as 1. For example, sku "x" with state 2 leads to
     * updatePurchasedItem("x", 0). The SKU list is then reported natively, and the caller's
     * listener is called in both the success and failure branches.
     */
    protected OnQueryListener _queryListener = new OnQueryListener() {
        @Override
        public void onQueryInventoryFinished(IapResult result, Inventory inventory) {
            if (result.isSuccess()) {
                List<PurchaseBean> purchaseList = null;
                if (inventory != null) {
                    purchaseList = inventory.getAllPurchases();
                }
                if(purchaseList!= null && !purchaseList.isEmpty()) {
                    // 合并购买数据
                    PurchaseDatabase db = new PurchaseDatabase(mContext);
                    for (PurchaseBean bean : purchaseList) {
                        if(bean.getPurchaseState() == 2) {
                            db.updatePurchasedItem(bean.getSku(), 0);
                        } else {
                            db.updatePurchasedItem(bean.getSku(), 1);
                        }
                    }
                    db.close();
                }

                // An empty purchase list becomes a zero-length array, which the Unity path reports
                // as OnNoRestore.
                if(inventory != null && inventory.getAllPurchases() != null) {
                    nativeQuerrySuccess(convertInventory(inventory.getAllPurchases()));
                } else {
                    nativeQuerrySuccess(null);
                }
            } else {
                if(queryNative) {
                    // Failure reports always pass false for withLastPurchase and clear the flag
                    // here, even though nativeQuerryFailed also clears it.
                    nativeQuerryFailed(false, result.getResponse());
                    queryNative = false;
                }
            }

            // 将回调传递
            if(queryListener !=null) {
                queryListener.onQueryInventoryFinished(result, inventory);
            }
        }
    };
    /**
     * Maps purchases to their SKUs in order; for example, beans "a" and "b" give ["a","b"], and a
     * null list gives null.
     */
    private String[] convertInventory(List<PurchaseBean> purchaseList) {
        String[] goodslist = null;
        if(purchaseList != null) {
            goodslist = new String[purchaseList.size()];
            for(int i =0; i < purchaseList.size(); i++) {
                goodslist[i] = purchaseList.get(i).getSku();
            }
        }
        return goodslist;
    }
    /**
     * Completes a purchase. On Google Play, when the helper is not in debug-log mode and the SKU
     * was registered as Unmanaged, success is deferred until the item has been consumed. In every
     * other case the SKU is stored as purchased (1) and reported at once. A null result is treated
     * as error code 6.
     */
    private OnPurchaseListener finishedListener = new OnPurchaseListener() {
        @Override
        public void onIabPurchaseFinished(IapResult result, PurchaseBean info) {
            if (result != null) {
                if (result.isSuccess()) {
                    // GooglePlay上的消耗品在购买成功后进行消耗
                    if(SSCIAPHelper.platformCode == 32
                            && !mHelper.isDebugLog() && cacheSkus.get(info.getSku()).equals(SKU_TYPE_UNMANAGE)) {
                        // Relies on the cacheSkus entry that onPurchase put in before the flow
                        // began. _consumeListener later clears that entry and reports the purchase
                        // success.
                        onConsumePurchase(info, _consumeListener);
                    } else {
                        // The cache entry is dropped because the type is only needed to decide on
                        // auto-consume.
                        cacheSkus.remove(info.getSku());
                        // 本地数据保存
                        PurchaseDatabase db = new PurchaseDatabase(mContext);
                        db.updatePurchasedItem(info.getSku(), 1);
                        db.close();

                        if (purchaseListener != null) {
                            purchaseListener.onIabPurchaseFinished(result, info);
                        }
                        nativePurchaseSuccess(info.getSku());
                    }
                } else {
                    if (purchaseListener != null) {
                        purchaseListener.onIabPurchaseFinished(result, info);
                    }
                    nativePurchaseFailed(result.getResponse());
                }
            } else {
                if (purchaseListener != null) {
                    // A missing result is turned into code 6 with no message, so listeners always
                    // receive a non-null result.
                    purchaseListener.onIabPurchaseFinished(new IapResult(6, null), info);
                }
                nativePurchaseFailed(6);
            }
        }
    };
    /**
     * Serves both the automatic consume after a Google purchase and onConsumePurchase_native. The
     * purchase listener, the consume listener and, through the flags, the native consume and
     * purchase reports are all driven from here. A null result maps to code 6.
     */
    private OnConsumeListener _consumeListener = new OnConsumeListener() {
        @Override
        public void onConsumeFinished(PurchaseBean info, IapResult result) {
            if (result != null && result.isSuccess()) {
                cacheSkus.remove(info.getSku());
                if (purchaseListener != null) {
                    purchaseListener.onIabPurchaseFinished(result, info);
                }

                if (consumeListener != null) {
                    consumeListener.onConsumeFinished(info, result);
                }

                if (consumeNative) {
                    // Reports only consumes that began in onConsumePurchase_native; the flag is
                    // then cleared so the next consume does not report twice.
                    consumeSuccess(info.getSku());
                    consumeNative = false;
                }

                // Acts only if purchaseNative is still set, which is the case when a native
                // purchase was waiting on this consume.
                nativePurchaseSuccess(info.getSku());
            } else {
                if (purchaseListener != null) {
                    purchaseListener.onIabPurchaseFinished(result, info);
                }

                if (consumeListener != null) {
                    consumeListener.onConsumeFinished(info, result);
                }

                if (consumeNative) {
                    consumeFailed(result == null ? 6 : result.getResponse(), info.getSku());
                    consumeNative = false;
                }

                nativePurchaseFailed(result == null ? 6 : result.getResponse());
            }
        }
    };
    /**
     * Marks setup as done before forwarding, even when the result is a failure.
     */
    private OnSetupListener _setupListener = new OnSetupListener() {

        @Override
        public void onIabSetupFinished(IapResult result) {
            Log.i("SSCIAPHelper", "-----------------------------0001" + setupListener);
            setupPrepared = true;

            if(setupListener != null) {
                setupListener.onIabSetupFinished(result);
            }

            if (mBNativeInited) {
                // Reaches the native layer only after initNativeEnv; result must be non-null here.
                NativeSetupFinished(result.isSuccess());
            }
        }
    };

    public static SSCIAPHelper getInstance() {
        return instance;
    }

    /**
     * The context is cast to Activity for the purchase flow and for Amazon, so it must be an
     * Activity.
     */
    public SSCIAPHelper (Context context) {
        mContext = context;
        cacheSkus = new HashMap<String, String>();
        setupPrepared = false;
        instance = this;
    }

    /**
     * Native finalize runs only if initNativeEnv was called; both store backends are disposed and
     * nulled.
     */
    public void destory(){
        if (mBNativeInited){
            nativeFinalize();
        }

        if (mHelper != null){
            mHelper.dispose();
        }
        mHelper = null;

        if(amazonPurchase != null) {
            amazonPurchase.destory();
        }
        amazonPurchase = null;

    }

    /**
     * The flag is set only after nativeInit returns.
     */
    public void initNativeEnv(){
        nativeInit();
        mBNativeInited = true;
    }

    public void setUnityMessageListener(UnityMessageListener listener){
        unityMessageListener = listener;
    }

    public UnityMessageListener getUnityMessageListener() {
        return unityMessageListener;
    }

    /**
     * Any platformCode other than 32 selects Amazon, so platformCode must be set before this call.
     */
    public void initIAP() {
        //        GooglePlay的初始化
        if(SSCIAPHelper.platformCode == 32){
            init_IAP_GP();
        } else {
//        Amazon初始化
            init_IAP_Amazon();
        }
    }

    public void setDebugMode(boolean isDebugMode) {
        mIsDebugMode = isDebugMode;
    }

    public boolean getDebugMode() {
        return mIsDebugMode;
    }

    public void setGameObjName (String gameobjName){
        gameObjName = gameobjName;
    }

    public String getGameObjName (){
        return gameObjName;
    }

    /**
     * Takes effect only after initIAP on Google Play; otherwise it only logs an error.
     */
    public void setPublicKey(String key)
    {
        if (mHelper != null)
            mHelper.setPublicKey(key);
        else {
            Log.e(getClass().toString(), "mHelper is null!");
        }
    }

    /**
     * The listener must be non-null because the log line calls toString on it.
     */
    public  void setSetupBillingListener(OnSetupListener setupBillingListener) {
        setupListener = setupBillingListener;
        Log.i("SSCIAPHelper", "-----------------------------0000" + setupListener.toString());
    }

    /**
     * The Google branch needs mHelper from initIAP. The Amazon branch fetches the Purchase
     * instance again here, so it does not depend on initIAP.
     */
    public void onStartSetupBilling(){
        if(SSCIAPHelper.platformCode == 32) {
            // GooglePlay做初始化
            mHelper.startSetup(_setupListener);
        } else {
            amazonPurchase = Purchase.getInstance((Activity) mContext, getDebugMode());
            amazonPurchase.onStartSetupBilling(_setupListener);

        }
    }

    /**
     * The SKU type is cached before any check so that finishedListener can look it up. Not being
     * set up gives code 11 and having no network gives code 10, sent to both the listener and
     * native reporting. If platformCode is 33 with no amazonPurchase, or is neither 32 nor 33, no
     * callback fires.
     */
    public void onPurchase(String itemName,
                           String itemType,
                           final OnPurchaseListener purchaseListener) {
        lastPurchaseKey = itemName;
        cacheSkus.put(lastPurchaseKey, itemType);
        this.purchaseListener = purchaseListener;

        // This result object is used only in the not-prepared branch.
        IapResult iapResult = new IapResult(11, IapHelper.getResponseDesc(11));
        if (!setupPrepared) {
            if (null != purchaseListener) {
                purchaseListener.onIabPurchaseFinished(iapResult, null);
            }
            nativePurchaseFailed(11);
            return;
        } else {
            // 网络检测
            if (AnalyticsUtils.checkNetwork(mContext)) {
                // GooglePlay购买
                if(SSCIAPHelper.platformCode == 32) {
                    // Request code 1001 and payload "android_id" are fixed for every purchase.
                    mHelper.launchPurchaseFlow((Activity) mContext, itemName, 1001, finishedListener, "android_id");
                } else if(SSCIAPHelper.platformCode == 33 && amazonPurchase != null) {
                    // The Amazon request carries the item type on the bean itself.
                    PurchaseBean purchase = new PurchaseBean(itemName);
                    purchase.mItemType = itemType;
                    amazonPurchase.singlePurchase(purchase, finishedListener);
                }
            } else {
                // 传递到逻辑层
                if (null != purchaseListener) {
                    purchaseListener.onIabPurchaseFinished(new IapResult(10, IapHelper.getResponseDesc(10)), null);
                }

                nativePurchaseFailed(10);
            }
        }

    }

    /**
     * The flag is set before onPurchase so that even its early failures reach the native layer;
     * with a null listener, results go only there.
     */
    public void onPurchase_Native(String itemName, String itemType){
        purchaseNative = true;
        lastPurchaseKey = itemName;
        onPurchase(itemName, itemType, null);
    }

    /**
     * When bQueryLastPurchase is true on Google Play, local records are read first. They answer
     * the query if they are non-empty or debug logging is on; otherwise the server is asked. On
     * Amazon, true runs query and false runs restore, while Google uses queryInventoryAsync for a
     * server query.
     */
    public void onQuery(boolean bQueryLastPurchase, final OnQueryListener queryListener){
        this.queryListener = queryListener;
        IapResult iapResult = new IapResult(11, IapHelper.getResponseDesc(11));
        if (!setupPrepared) {
            if (null != queryListener) {
                queryListener.onQueryInventoryFinished(iapResult, null);
            }
            nativeQuerryFailed(bQueryLastPurchase, 11);
        } else {
            if (bQueryLastPurchase) {
                // 检索本地
                if(SSCIAPHelper.platformCode == 32) {
                    PurchaseDatabase db = new PurchaseDatabase(mContext);
                    Cursor c = db.queryAllPurchasedItems();
                    Inventory inv = new Inventory();
                    // Column 0 holds the SKU; each row becomes a bean with only its SKU set.
                    while (c.moveToNext()) {
                        String sku = c.getString(0);
                        inv.addPurchase(new PurchaseBean(sku));
                    }

                    c.close();
                    db.close();

                    // For example, stored rows "a" and "b" give the listener a two-item inventory
                    // with code 0 and give the native layer ["a","b"], with no server call.
                    if(mHelper.isDebugLog() || !inv.getAllPurchases().isEmpty()) {
                        if (null != queryListener) {
                            queryListener.onQueryInventoryFinished(new IapResult(0, null), inv);
                        }
                        String []goodslist = convertInventory(inv.getAllPurchases());
                        nativeQuerrySuccess(goodslist);
                    } else {
                        // Local is Empty,Query Server
                        // 调用检索接口
                        if (AnalyticsUtils.checkNetwork(mContext)) {
                            mHelper.queryInventoryAsync(_queryListener);
                        } else {
                            // 传递到逻辑层
                            if (null != queryListener) {
                                queryListener.onQueryInventoryFinished(new IapResult(10, IapHelper.getResponseDesc(10)), null);
                            }

                            nativeQuerryFailed(bQueryLastPurchase, 10);
                        }
                    }
                } else {
                    if (AnalyticsUtils.checkNetwork(mContext)) {
                        // amazonPurchase is used without a null check, so Amazon setup must have
                        // run first.
                        amazonPurchase.query(_queryListener);
                    } else {
                        // 传递到逻辑层
                        if (null != queryListener) {
                            queryListener.onQueryInventoryFinished(new IapResult(10, IapHelper.getResponseDesc(10)), null);
                        }

                        nativeQuerryFailed(bQueryLastPurchase, 10);
                    }
                }
            } else {
                // 调用检索接口
                if (AnalyticsUtils.checkNetwork(mContext)) {
                    if(SSCIAPHelper.platformCode == 32) {
                        mHelper.queryInventoryAsync(_queryListener);
                    } else if(SSCIAPHelper.platformCode == 33 && amazonPurchase != null) {
                        // The restore results come back through _queryListener, just like a Google
                        // server query.
                        amazonPurchase.restore(_queryListener);
                    } else {
                        if (null != queryListener) {
                            queryListener.onQueryInventoryFinished(new IapResult(10, IapHelper.getResponseDesc(10)), null);
                        }
                        nativeQuerryFailed(bQueryLastPurchase, 11);
                    }
                } else {
                    // 传递到逻辑层
                    if (null != queryListener) {
                        queryListener.onQueryInventoryFinished(new IapResult(10, IapHelper.getResponseDesc(10)), null);
                    }

                    nativeQuerryFailed(bQueryLastPurchase, 10);
                }
            }
        }
    }

    /**
     * The flag makes onQuery's results go to the native layer; the caller listener is null.
     */
    public void onQuery_Native(boolean bQueryLastPurchase){
        queryNative = true;
        onQuery(bQueryLastPurchase, null);
    }

    /**
     * Not being set up gives code 11 and having no network gives code 10. When the listener is
     * _consumeListener, these results also reach the native consume report through it.
     */
    public void onConsumePurchase(PurchaseBean pur, final OnConsumeListener consumListener){
        if (!setupPrepared) {
            if (null != consumListener) {
                consumListener.onConsumeFinished(pur, new IapResult(11, IapHelper.getResponseDesc(11)));
            }
        } else {
            // 网络检测
            if (AnalyticsUtils.checkNetwork(mContext)) {
                if(SSCIAPHelper.platformCode == 32) {
                    mHelper.consumeAsync(pur, consumListener);
                } else if (null != consumListener) {
                    // Amazon fulfils each purchase as it is made, so it has no consume to run
                    consumListener.onConsumeFinished(pur, new IapResult(3, IapHelper.getResponseDesc(3)));
                }
            } else {
                // 传递到逻辑层
                if (null != consumListener) {
                    consumListener.onConsumeFinished(pur, new IapResult(10, IapHelper.getResponseDesc(10)));
                }
            }
        }
    }

    /**
     * The bean carries only the SKU, so the consume relies on what mHelper can do with that alone.
     */
    public void onConsumePurchase_native(String itemName){
        consumeNative = true;
        PurchaseBean info = new PurchaseBean(itemName);
        onConsumePurchase(info, _consumeListener);
    }

    /**
     * Resets mBNativeInited, so initNativeEnv has to be called after this to keep native reporting
     * on.
     */
    protected void init_IAP_GP() {
        mHelper = new IapHelper(mContext);
        mHelper.enableDebugLogging(getDebugMode());
        mBNativeInited = false;
    }

    protected Purchase amazonPurchase;

    private void init_IAP_Amazon() {
        // Backs the Amazon branches; onStartSetupBilling fetches the instance again.
        amazonPurchase = Purchase.getInstance((Activity) mContext, getDebugMode());
    }

    /**
     * 初始化回调给native层
     * @param result 判断是否初始成功
     */
    public native void NativeSetupFinished(boolean result);


    /**
     * 消耗失败，通知C++层
     * @param errorCode 错误码
     * @param itemName 失败道具名
     */
    public native void consumeFailed(int errorCode, String itemName);
    /**
     * 消耗成功，通知C++层
     * @param itemName 该物品名
     */
    public native void consumeSuccess(String itemName);

    /**
     * 初始化native环境
     */
    private native void nativeInit();

    /**
     * 销毁native环境
     */
    private native void nativeFinalize();

    /**
     * 购买失败
     * @param errorCode 错误码
     */
    public native void purchaseFailed(int errorCode);

    /**
     * 购买成功
     * @param itemName 购买成功的道具名
     */
    public native void purchaseSuccess(String itemName);

    /**
     * 查询失败
     * @param errorCode 出错码
     */
    public native void queryFailed(int errorCode);

    /**
     * 查询成功
     * @param purchases 读取成功的商品
     */
    public native void querySuccess(String[] purchases);

    /**
     * Sends the result only for purchases flagged by onPurchase_Native: over JNI on Cocos2d-x, or
     * as OnPurchaseSuccess on Unity. The flag is cleared either way, giving one report per native
     * purchase.
     */
    private void nativePurchaseSuccess(String itemName) {
        if (purchaseNative) {
            if (AppPlateform.isCocos2dx()) {
                purchaseSuccess(itemName);
            } else if (AppPlateform.isUnity3D()) {
                if (unityMessageListener != null) {
                    unityMessageListener.sendMessage(getGameObjName(), "OnPurchaseSuccess", itemName);
                }
            }
            purchaseNative = false;
        }
    }

    /**
     * Unity receives the message text from ResponseCode rather than the numeric code that
     * Cocos2d-x gets.
     */
    private void nativePurchaseFailed(int response) {
        if (purchaseNative) {
            if (AppPlateform.isCocos2dx()) {
                purchaseFailed(response);
            } else if (AppPlateform.isUnity3D()) {
                if (unityMessageListener != null) {
                    unityMessageListener.sendMessage(getGameObjName(), "OnPurchaseFailed",
                            ResponseCode.getMessage(response));
                }
            }
            purchaseNative = false;
        }
    }

    /**
     * Unity receives the SKUs joined by commas, for example ["a","b"] as "a,b" with
     * OnRestoreSuccess; null or empty input sends OnNoRestore with an empty string.
     */
    private void nativeQuerrySuccess(String[] goodslist) {
        if (queryNative) {
            if (AppPlateform.isCocos2dx()) {
                querySuccess(goodslist);
            } else if (AppPlateform.isUnity3D()) {
                if (unityMessageListener != null) {
                    String type = "OnRestoreSuccess";
                    String ids = "";
                    if (goodslist != null && goodslist.length > 0) {
                        for (int i = 0; i < goodslist.length; i++) {
                            if (i == goodslist.length - 1) {
                                ids += goodslist[i];
                            } else {
                                ids += goodslist[i] + ",";
                            }
                        }
                    } else {
                        type = "OnNoRestore";
                    }
                    unityMessageListener.sendMessage(getGameObjName(), type, ids);
                }
            }
            queryNative = false;
        }
    }

    /**
     * Cocos2d-x gets the numeric code and Unity gets OnRestoreFailed with the ResponseCode text;
     * both depend on queryNative, which is cleared afterwards.
     */
    private void nativeQuerryFailed(boolean withLastPurchase, int response) {
        if (queryNative) {
            if (AppPlateform.isCocos2dx()) {
                queryFailed(response);
            } else if (AppPlateform.isUnity3D()) {
                if (unityMessageListener != null) {
                    unityMessageListener.sendMessage(getGameObjName(), "OnRestoreFailed",
                            ResponseCode.getMessage(response));
                }
            }
            queryNative = false;
        }
    }
}
