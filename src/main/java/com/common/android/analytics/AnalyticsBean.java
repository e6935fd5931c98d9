/*
 * Serializable record of one analytics event, a device and app profile plus event fields, passed
 * as an Intent extra by Analytics. Getters and setters only hold values; toString turns them into
 * a query string of &key=value pairs in a fixed order, with string values URL-encoded as UTF-8,
 * null or empty strings dropped, and numeric fields always written. eventTime, serverTime and
 * eventName have accessors but are not part of that output.
 */
package com.common.android.analytics;

import android.util.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AnalyticsBean implements Serializable{
	/**
	 * Changing the fields without changing this value can make previously serialized instances
	 * fail or be misread when deserialized.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Numeric store code; toString maps it to a short name through getPlatformStr.
	 */
	private int platform;
	private String analyticVersion;
	private String buddleId;
	private String appVersion;
	/**
	 * Written out as user_id by toString.
	 */
	private String UDID;
	private String gaId;
	private String androidId;
	private String country;
	private String deviceType;
	private String deviceModel;
	private String deviceOS;
	private String firmwareVersion;
	private String wifi;
	private String sessionId;
	private String carrier;
	/**
	 * A long, so toString always emits it, 0 when never set.
	 */
	private long install_time;
	private String language;
	private String timeZone;
	private String dpi;
	private String screen;
	private String rootedDevice;
	private String isProtrait;
	private long eventTime;
	/**
	 * Has accessors but is not emitted by toString.
	 */
	private long serverTime;
	private String eventId;
	private String eventCategory;
	private String eventAction;
	private String eventLabel;
	/**
	 * Kept as text; Analytics stores null here for no value and the text "-1" for session end.
	 */
	private String eventValue;
	/**
	 * Epoch milliseconds as text when set by Analytics, emitted as timestamp.
	 */
	private String timesTamp;
	/**
	 * Spare slots ext1 to ext5, emitted in order at the end of the query string when non-empty.
	 */
	private String ext1;
	private String ext2;
	private String ext3;
	private String ext4;
	private String ext5;
	
	/**
	 * Set by the name-and-value doAnalytics path but not emitted by toString.
	 */
	private String eventName;
	
	/**
	 * 32 gives "gp" and 33 gives "amz"; any other code, including 0 from an unset field, falls
	 * back to "gp".
	 */
	private String getPlatformStr(int code){
		String platformStr = "gp";
		switch(code){
		case 32:
			platformStr = "gp";
			break;
		case 33:
			platformStr = "amz";
			break;
		}
		return platformStr;
	}
	
	public int getPlatform() {
		return platform;
	}
	public void setPlatform(int platform) {
		this.platform = platform;
	}
	public String getAnalyticVersion() {
		return analyticVersion;
	}
	public void setAnalyticVersion(String analyticVersion) {
		this.analyticVersion = analyticVersion;
	}
	public String getBuddleId() {
		return buddleId;
	}
	public void setBuddleId(String buddleId) {
		this.buddleId = buddleId;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getUDID() {
		return UDID;
	}
	public void setUDID(String uDID) {
		UDID = uDID;
	}
	public String getGaId() {
		return gaId;
	}
	public void setGaId(String gaId) {
		this.gaId = gaId;
	}
	public String getAndroidId() {
		return androidId;
	}
	public void setAndroidId(String id) {
		this.androidId = id;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public String getDeviceModel() {
		return deviceModel;
	}
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	public String getDeviceOS() {
		return deviceOS;
	}
	public void setDeviceOS(String deviceOS) {
		this.deviceOS = deviceOS;
	}
	public String getFirmwareVersion() {
		return firmwareVersion;
	}
	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}
	public String getWifi() {
		return wifi;
	}
	public void setWifi(String wifi) {
		this.wifi = wifi;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getCarrier() {
		return carrier;
	}
	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}
	public long getInstall_time() {
		return install_time;
	}
	public void setInstall_time( long install_time) {
		this.install_time = install_time;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	public String getDpi() {
		return dpi;
	}
	public void setDpi(String dpi) {
		this.dpi = dpi;
	}
	public String getScreen() {
		return screen;
	}
	public void setScreen(String screen) {
		this.screen = screen;
	}
	public String getRootedDevice() {
		return rootedDevice;
	}
	public void setRootedDevice(String rootedDevice) {
		this.rootedDevice = rootedDevice;
	}
	public String getIsProtrait() {
		return isProtrait;
	}
	public void setIsProtrait(String isProtrait) {
		this.isProtrait = isProtrait;
	}
	public long getEventTime() {
		return eventTime;
	}
	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}
	public String getEventCategory() {
		return eventCategory;
	}
	public void setEventCategory(String eventCategory) {
		this.eventCategory = eventCategory;
	}
	public String getEventAction() {
		return eventAction;
	}
	public void setEventAction(String eventAction) {
		this.eventAction = eventAction;
	}
	public String getEventLabel() {
		return eventLabel;
	}
	public void setEventLabel(String eventLabel) {
		this.eventLabel = eventLabel;
	}
	public String getEventValue() {
		return eventValue;
	}
	public void setEventValue(String eventValue) {
		this.eventValue = eventValue;
	}
	public String getTimesTamp() {
		return timesTamp;
	}
	public void setTimesTamp(String timesTamp) {
		this.timesTamp = timesTamp;
	}
	public String getEventId() {
		return eventId;
	}
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public String getExt3() {
		return ext3;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	public String getExt4() {
		return ext4;
	}

	public void setExt4(String ext4) {
		this.ext4 = ext4;
	}

	public String getExt5() {
		return ext5;
	}

	public void setExt5(String ext5) {
		this.ext5 = ext5;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
	public String getEventName() {
		return eventName;
	}

    /**
     * Example: platform 33, country "US", install_time 0 and every other text field null give
     * "&platform=amz&country=US&install_time=0"; platform and install_time are always written, so
     * the result is never empty and always starts with "&". Keys are fixed names that differ from
     * some field names, such as buddleId becoming bundleid and isProtrait becoming is_portrait.
     */
    @Override
	public String toString() {
		return new StringBuffer()
        .append(keyAppendValue("platform",getPlatformStr(getPlatform())))
		.append(keyAppendValue("analytic_version",getAnalyticVersion()))
		.append(keyAppendValue("bundleid",getBuddleId()))
		.append(keyAppendValue("app_version",getAppVersion()))
		.append(keyAppendValue("user_id",getUDID()))
		.append(keyAppendValue("gaid",getGaId()))
		.append(keyAppendValue("android_id",getAndroidId()))
		.append(keyAppendValue("country",getCountry()))
		.append(keyAppendValue("device_type",getDeviceType()))
		.append(keyAppendValue("device_model",getDeviceModel()))
		.append(keyAppendValue("device_os",getDeviceOS()))
		.append(keyAppendValue("firmware_version",getFirmwareVersion()))
		.append(keyAppendValue("wifi",getWifi()))
		.append(keyAppendValue("carrier",getCarrier()))
		.append(keyAppendValue("install_time",getInstall_time()))
		.append(keyAppendValue("language",getLanguage()))
		.append(keyAppendValue("timezone",getTimeZone()))
		.append(keyAppendValue("dpi",getDpi()))
		.append(keyAppendValue("screen",getScreen()))
		.append(keyAppendValue("rooted_device",getRootedDevice()))
		.append(keyAppendValue("is_portrait",getIsProtrait()))
		.append(keyAppendValue("session_id",getSessionId()))
		.append(keyAppendValue("timestamp",getTimesTamp()))
		.append(keyAppendValue("event_id",getEventId()))
		.append(keyAppendValue("event_category",getEventCategory()))
		.append(keyAppendValue("event_action",getEventAction()))
		.append(keyAppendValue("event_label",getEventLabel()))
		.append(keyAppendValue("event_value",getEventValue()))
		.append(keyAppendValue("ext1",getExt1()))
		.append(keyAppendValue("ext2",getExt2()))
		.append(keyAppendValue("ext3",getExt3()))
		.append(keyAppendValue("ext4",getExt4()))
		.append(keyAppendValue("ext5",getExt5()))
		.toString();
	}
    
    /**
     * Null values and empty strings return "" so the key is left out entirely; strings are
     * URL-encoded, e.g. "a b&c" becomes "a+b%26c", while other objects such as the long
     * install_time are appended through their own toString without encoding.
     */
    private String keyAppendValue(String key,Object valueObj){
    	if(valueObj == null)
    		return "";
    	if(valueObj instanceof String){
    		if(valueObj.toString().isEmpty())
    			return "";
    		String value = valueObj.toString();
    		Log.d("AnalyticsBean", "key = " + key);
    		value = urlEncode(value);
    		valueObj = value;
    	}
    	return "&" + key + "=" + valueObj;
    }

    //currently only called by keyAppendValue
    private String urlEncode(String text){
    	// UTF-8 is a charset every Java platform must support, so the catch is not expected to
    	// run; if it did, this empty default would be emitted as "&key=" because keyAppendValue
    	// checks for empty text before encoding.
    	String encode ="";
		try {
			encode = URLEncoder.encode(text,"UTF-8");
			Log.d("AnalyticsBean", "After encode = " + encode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	return encode;
    }
}
