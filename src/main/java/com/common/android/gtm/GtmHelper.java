/*
 * Loads a Tag Manager container once per process and serves the ad settings read from it, picking
 * phone or tablet values by screen size. Callers get the singleton through getInstance, register a
 * ContainerLoadedListener with the static setter, then call initGtm. After that they read values
 * through getGtmAdsVaule, getGtmAdsMediation or getAdcolonyCfg. A successful load builds a GtmBean
 * held in a static field, calls the listener, configures AdColony, marks the info ready and
 * signals native code. Reads made before that build the bean lazily from the holder in
 * ContainerHolderSingleton, or return null if no holder is stored yet.
 */
package com.common.android.gtm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.jirbo.adcolony.AdColony;

import java.util.concurrent.TimeUnit;

public class GtmHelper {
	/**
	 * Passed with setResultCallback, so if no container arrives within two seconds the callback
	 * runs with a non-success status and takes the failure branch.
	 */
	private static final long			TIMEOUT_FOR_CONTAINER_OPEN_MILLISECONDS	= 2000;
	private static final String			TAG										= "GtmHelper";
	private static final String			CONTANER_KEY = "GTM_CONTAINER_ID";
	/**
	 * Created on the first getInstance call, which keeps that call's Context for every later
	 * caller.
	 */
	private static GtmHelper			instance								= null;
	
	/**
	 * Keys accepted by getGtmAdsVaule; they only need to be distinct and to match its switch
	 * cases, and any other key returns null there.
	 */
	public final static int 	BANNER = 160;
	public final static int 	RECT = 161;
	public final static int 	INTERTITIAL = 162;
	public final static int 	NATIVIE = 163;
	public final static int 	CROSSPROMO_APPID = 164;
	public final static int 	CROSSPROMO_APPSIGNATURE = 165;
	public final static int 	REWARDED_ADID = 166;
	public final static int 	REWARDED_APPID = 167;
	public final static int 	REWARDED_SECURITYTOKEN = 168;
	
	//adcolony  info
	public final static int 	ADCOLONY_CFG_OPTION = 192;
	/**
	 * These keys are read only by getAdcolonyCfg; getGtmAdsVaule falls to its default branch for
	 * them and returns null.
	 */
	public final static int 	ADCOLONY_CFG_APPID = 193;
	public final static int 	ADCOLONY_CFG_ZONEID = 194;
	
	/**
	 * Static and shared by every reader, and nothing in this class sets it back to null, so a
	 * later refresh() of the holder does not rebuild it.
	 */
	private static GtmBean gtmBean = null;
	
	private static ContainerLoadedListener	loadedListener		= null;
	
	// replaced by the GTM_CONTAINER_ID meta-data in the constructor.
	private String							CONTAINER_ID	= "GTM-XXXXXX";
	// can be found in res/raw dir by filename.
	private String							gtm_default_container					= "gtm_default_container";
	
	private Context												context								= null;

	/**
	 * Read when initGtm runs to turn on verbose Tag Manager logging, so setDebug must be called
	 * before initGtm to take effect there; it also gates the config dump.
	 */
	private boolean												debug									= true;
	private boolean												bNetworkOK										= true;
	/**
	 * Set true only on the success path of the load callback, after AdColony has been configured.
	 */
	private boolean 											bGtmInfoReady = false;
	private boolean												bGTMInited										= false;
	
	public static interface UpdateContainerListener {
		void onContainerUpdated();
	}
	
	public void setGtmInfoReady(boolean v){
		bGtmInfoReady = v;
	}
	
	public boolean isGtmInfoReady(){
		return bGtmInfoReady;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isDebug() {
		return debug;
	}

	private class ContainerLoadedCallback implements ContainerHolder.ContainerAvailableListener {
		@Override
		public void onContainerAvailable(ContainerHolder holder, String s) {
		}
	}
	
	public static ContainerLoadedListener getLoadedListener() {
		return loadedListener;
	}

	static public interface ContainerLoadedListener {
		// callback when the container has been loaded successfully
		public void onSuccess();
	}

	/**
	 * CONTAINER_ID becomes null when the manifest has no GTM_CONTAINER_ID entry. A missing native
	 * library is swallowed, so the helper still works in Java only.
	 */
	private GtmHelper(Context context) {
		this.context = context;
		CONTAINER_ID = getMetaData(context, CONTANER_KEY);

		try{
			nativeInit();
		}catch(UnsatisfiedLinkError e){
		}
	}

	public static GtmHelper getInstance(Context context) {
		if (instance == null) {
			instance = new GtmHelper(context);
		}

		return instance;
	}
	/**
	 * Returns the entry's toString, so a numeric meta-data value comes back as its decimal text;
	 * it returns null when there is no meta-data bundle, no such key, or the package lookup fails.
	 */
	public static String getMetaData(Context context, String key) {
		String ret = null;
		try {
			ApplicationInfo aInfo = null;
			aInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object obj = aInfo.metaData == null ? null : aInfo.metaData.get(key);
			if (obj != null) {
				ret = obj.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ret;
	}
	private void initAdcoloyConfig(){
		// AdColony.configure needs an Activity. The three values are null unless the loaded
		// mediation was admob or mopub with a non-empty adcolony_cfg.
		if ((context != null) && (context instanceof Activity)) {
			AdColony.configure(	(Activity) context,
								getAdcolonyCfg(ADCOLONY_CFG_OPTION),
								getAdcolonyCfg(ADCOLONY_CFG_APPID),
								getAdcolonyCfg(ADCOLONY_CFG_ZONEID));
		} else {
			Log.e(TAG, "context should be an activity,and Adcolony configure should be called in onCreate() of Acitivity");
		}
	}
	
	/**
	 * Masks out the screen-size bits of screenLayout: large or xlarge counts as a tablet, small or
	 * normal as a phone.
	 */
	@SuppressLint("NewApi")
	public static boolean isTablet(Context context) {
		// Large and xlarge screens count as tablets,
		// while small and normal ones count as phones.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}
	
	private  void logoutConfigFromGTM(){
		if (debug) { 
			Log.d(TAG, "GtmHelper.MEDIATION-->" + getGtmAdsMediation());
			Log.d(TAG, "GtmHelper.BANNER-->" + getGtmAdsVaule(BANNER));
			Log.d(TAG, "GtmHelper.RECT-->" + getGtmAdsVaule(RECT));
			Log.d(TAG, "GtmHelper.INTERTITIAL-->" + getGtmAdsVaule(INTERTITIAL));
			Log.d(TAG, "GtmHelper.NATIVIE-->" + getGtmAdsVaule(NATIVIE));
			Log.d(TAG, "GtmHelper.CROSSPROMO_APPID-->" + getGtmAdsVaule(CROSSPROMO_APPID));
			Log.d(TAG, "GtmHelper.CROSSPROMO_APPSIGNATURE-->" + getGtmAdsVaule(CROSSPROMO_APPSIGNATURE));
			Log.d(TAG, "GtmHelper.REWARDED_ADID-->" + getGtmAdsVaule(REWARDED_ADID));
			Log.d(TAG, "GtmHelper.REWARDED_APPID-->" + getGtmAdsVaule(REWARDED_APPID));
			Log.d(TAG, "GtmHelper.REWARDED_SECURITYTOKEN-->" + getGtmAdsVaule(REWARDED_SECURITYTOKEN));
			
			Log.d(TAG, "GtmHelper.Adcolony CFG-->" +getAdcolonyCfg(ADCOLONY_CFG_OPTION));
			Log.d(TAG, "GtmHelper.Adcolony CFG-->" +getAdcolonyCfg(ADCOLONY_CFG_APPID));
			Log.d(TAG, "GtmHelper.Adcolony CFG-->" +getAdcolonyCfg(ADCOLONY_CFG_ZONEID));
		}
	}
	
	static public void setLoadedListener(ContainerLoadedListener loadedListener) {
		GtmHelper.loadedListener = loadedListener;
	}
	/**
	 * Unlike the two readers below, this does not build the bean lazily, so it returns null until
	 * a container has been parsed; unknown ids also give null.
	 */
	public String getAdcolonyCfg(int resid){
		String s =null;
		if(gtmBean == null){
			Log.e(TAG, "can not get adcolony configure from a null object!!!!!");
			return null;
		}
		switch (resid) {
			case ADCOLONY_CFG_OPTION:
				s = gtmBean.getAdcolonyOption();
				break;
			case ADCOLONY_CFG_APPID:
				s = gtmBean.getAdcolonyAppid();
				break;
			case ADCOLONY_CFG_ZONEID:
				s = gtmBean.getAdcolonyZoneid();
				break;
		}
		
		return s;
	}
	public String getGtmAdsMediation(){
		
		// A holder may be stored even after a failed load, so this can build a bean whose fields
		// are all null.
		if(gtmBean == null){
			// Before the container has loaded there is nothing to read.
			if(ContainerHolderSingleton.getContainerHolder() == null){
				Log.e(TAG, "can not get ads configure before the container has loaded!!!!!");
				return null;
			}
			gtmBean = new GtmBean(ContainerHolderSingleton.getContainerHolder().getContainer());
		}
		
		return gtmBean.getMediation();
	}
	
	/**
	 * The four ad-unit keys check isTablet on each call; on an xlarge screen, BANNER returns the
	 * banner_tablet value, which GtmBean stored with '*' turned back into '/'. The remaining keys
	 * return the same value on every device.
	 */
	public String getGtmAdsVaule(int resid) {
		String s;
		
		if(gtmBean == null){
			// Before the container has loaded there is nothing to read.
			if(ContainerHolderSingleton.getContainerHolder() == null){
				Log.e(TAG, "can not get ads configure before the container has loaded!!!!!");
				return null;
			}
			gtmBean = new GtmBean(ContainerHolderSingleton.getContainerHolder().getContainer());
		}
		
		Log.d(TAG, "Ads Mediation = "+gtmBean.getMediation());
		
		switch (resid) {
			case BANNER:
				s = isTablet(context)?gtmBean.getBannerTablet():gtmBean.getBannerPhone();
				break;
			case RECT:
				s = isTablet(context)?gtmBean.getRectTablet():gtmBean.getRectPhone();
				break;
			case INTERTITIAL:
				s = isTablet(context)?gtmBean.getIntertitialTablet():gtmBean.getIntertitialPhone();
				break;
			case NATIVIE:
				s = isTablet(context)?gtmBean.getNativeBannerTablet():gtmBean.getNativeBannerPhone();
				break;
			case CROSSPROMO_APPID:		
				s = gtmBean.getCrosspromoAppId();
				break;
			case CROSSPROMO_APPSIGNATURE:
				s = gtmBean.getCrosspromoAppSignature();
				break;
			case REWARDED_ADID:
				s = gtmBean.getRewardedAdid();
				break;
			case REWARDED_APPID:
				s = gtmBean.getRewardedAppid();
				break;
			case REWARDED_SECURITYTOKEN:
				s = gtmBean.getRewardedSecuritytoken();
				break;
			default:
				s = null;
				break;
		}
		return s;
	}

	/**
	 * Refreshes an existing holder in place; otherwise it starts a full load, which needs the
	 * listener to be set.
	 */
	public void updateConfig() {
		if (ContainerHolderSingleton.getContainerHolder() != null) {
			ContainerHolderSingleton.getContainerHolder().refresh();
		} else {
			initGtm();
		}
	}
	
	public void initGtm() {
	

		// Without a listener nothing is loaded, so isGtmInfoReady stays false.
		if (loadedListener == null) {
			Log.e(TAG, "you should call setLoadedListener() frist!!!!!!");
		} else {
			TagManager tagManager = TagManager.getInstance(context);
			
			tagManager.setVerboseLoggingEnabled(debug);
			// getIdentifier returns 0 when res/raw has no gtm_default_container resource.
			PendingResult<ContainerHolder> pending = tagManager.loadContainerPreferNonDefault(	CONTAINER_ID,
																								context.getResources().getIdentifier(
																									gtm_default_container, "raw",
																									context.getPackageName()));
			pending.setResultCallback(new ResultCallback<ContainerHolder>() {
										
										@Override
										public void onResult(ContainerHolder containerHolder) {
											// Stored before the status check, so even a failed or
											// timed-out result becomes the holder that lazy reads
											// and updateConfig use.
											ContainerHolderSingleton.setContainerHolder(containerHolder);
											
											
											if (!containerHolder.getStatus().isSuccess()) {
												Log.e(TAG, "failure loading container");
												notifyDeveloper();
												return;
											}
											// Built before onSuccess so the listener can already
											// read values; bGTMInited is set only when a listener
											// exists.
											gtmBean = new GtmBean(containerHolder.getContainer());
											if (loadedListener != null) {
												loadedListener.onSuccess();
												bGTMInited = true;
											}
											initAdcoloyConfig();
											bGtmInfoReady = true;
											notifyDeveloper();
											logoutConfigFromGTM();
											// Asks Tag Manager for a newer container after the
											// loaded one has been applied.
											containerHolder.refresh();
											
										}
									},
										TIMEOUT_FOR_CONTAINER_OPEN_MILLISECONDS, TimeUnit.MILLISECONDS);
		}
	}
	public native void nativeInit();
	public native void nativeUpdateContainerFinished();
	/**
	 * Called on both the failure and the success path; the native call is skipped without error
	 * when no library is loaded.
	 */
	public void notifyDeveloper(){
		try{
			Log.d(TAG, "==============Notify developer=======");
			nativeUpdateContainerFinished();
		}catch(UnsatisfiedLinkError e){
		}
	}
		
}
