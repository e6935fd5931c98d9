package com.common.android.gtm;

import android.util.Log;

import com.google.android.gms.tagmanager.Container;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the ad ids for one mediation choice, read from a Tag Manager container or a JSON string. A
 * field whose key is absent stays null, and nothing here throws to the caller.
 */
public class GtmBean {

	private static final String		TAG						= GtmBean.class.getSimpleName();
	private String mediation;
	
	//ads resolution from gtm
	private String bannerPhone;
	private String bannerTablet;
	private String rectPhone;
	private String rectTablet;
	private String intertitialPhone;
	private String intertitialTablet;
	private String nativeBannerPhone;
	private String nativeBannerTablet;
	private String crosspromoAppId;
	private String crosspromoAppSignature;
	private String rewardedAdid;
	private String rewardedAppid;
	private String rewardedSecuritytoken;
	
	//adcolony info from gtm 
	private String adcolonyZoneid;
	private String adcolonyAppid;
	private String adcolonyOption;
	
	
	public GtmBean(Container container) {
		
		if (container != null) {
			// The value of "mediator_choice" is itself the container key that holds the JSON. For
			// example, "admob" reads the string stored under "admob". A null or empty choice
			// leaves every field null.
			String mediation = container.getString("mediator_choice");
			String adsJson = null;
			if (mediation != null && !mediation.isEmpty()) {
				adsJson = container.getString(mediation);
			}
			
			Log.d(TAG, mediation + " : " + adsJson);
			if (adsJson != null) {
				try {
					// Every "/" becomes "*" here, and the string setters turn "*" back into "/",
					// so ids keep their slashes. A "*" that was in the source also comes out as
					// "/".
					adsJson = adsJson.replace("/", "*");
					JSONObject jobj = new JSONObject(adsJson);

					initAdsGtmInfo(mediation, jobj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Unlike the container path, jsonString is parsed as is, but the setters still turn any "*"
	 * into "/".
	 */
	public GtmBean(String mediation, String jsonString) {
		
		try {
			JSONObject jobj = new JSONObject(jsonString);

			initAdsGtmInfo(mediation, jobj);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Keys are read in order with getString, which throws on a missing key. The exception is
	 * caught once for the whole block, so fields read before the missing key keep their values and
	 * all later ones stay null.
	 */
	private void initAdsGtmInfo(String mediation, JSONObject jobj) {
		
		this.setMediation(mediation);
		try {
			setBannerPhone(jobj.getString("banner_phone"));
			setBannerTablet(jobj.getString("banner_tablet"));
			setRectPhone(jobj.getString("rect_phone"));
			setRectTablet(jobj.getString("rect_tablet"));
			setIntertitialPhone(jobj.getString("interstitial_phone"));
			setIntertitialTablet(jobj.getString("interstitial_tablet"));
			setCrosspromoAppId(jobj.getString("crosspromo_appid"));
			setCrosspromoAppSignature(jobj.getString("crosspromo_appsignature"));
			setNativeBannerPhone(jobj.getString("native_phone"));
			setNativeBannerTablet(jobj.getString("native_tablet"));
			String adcfg = "";
			// Only "admob" and "mopub" read the rewarded and AdColony keys. Any other mediation
			// leaves those fields null.
			if ("admob".equals(mediation)) {
				setRewardedAdid(jobj.getString("rewarded_adid"));
				// adcolony_cfg holds a nested JSON object as a string, and an empty string skips
				// the AdColony fields. jobj is replaced, so the next three keys are read from the
				// nested object.
				adcfg = jobj.getString("adcolony_cfg");
				if (adcfg != null && !adcfg.isEmpty()) {
					jobj = new JSONObject(adcfg);
					setAdcolonyOption(jobj.getString("client_options"));
					setAdcolonyAppid(jobj.getString("app_id"));
					setAdcolonyZoneid(jobj.getString("zone_ids"));
				}
			} else if ("mopub".equals(mediation)) {
				// For mopub, a missing rewarded_appid also skips rewarded_adid and the AdColony
				// fields.
				setRewardedAppid(jobj.getString("rewarded_appid"));
				setRewardedSecuritytoken(jobj.getString("rewarded_securitytoken"));
				setRewardedAdid(jobj.getString("rewarded_adid"));
				adcfg = jobj.getString("adcolony_cfg");
				if (adcfg != null && !adcfg.isEmpty()) {
					jobj = new JSONObject(adcfg);
					setAdcolonyOption(jobj.getString("client_options"));
					setAdcolonyAppid(jobj.getString("app_id"));
					setAdcolonyZoneid(jobj.getString("zone_ids"));
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * @return the adcolonyAppid
	 */
	public String getAdcolonyAppid() {
		return adcolonyAppid;
	}

	/**
	 * @return the adcolonyOption
	 */
	public String getAdcolonyOption() {
		return adcolonyOption;
	}
	/**
	 * @return the adcolonyZoneid
	 */
	public String getAdcolonyZoneid() {
		return adcolonyZoneid;
	}

	/**
	 * @return the bannerPhone
	 */
	public String getBannerPhone() {
		return bannerPhone;
	}

	/**
	 * @return the bannerTablet
	 */
	public String getBannerTablet() {
		return bannerTablet;
	}


	/**
	 * @return the crosspromoAppId
	 */
	public String getCrosspromoAppId() {
		return crosspromoAppId;
	}

	/**
	 * @return the crosspromoAppSignature
	 */
	public String getCrosspromoAppSignature() {
		return crosspromoAppSignature;
	}

	/**
	 * @return the intertitialPhone
	 */
	public String getIntertitialPhone() {
		return intertitialPhone;
	}

	/**
	 * @return the intertitialTablet
	 */
	public String getIntertitialTablet() {
		return intertitialTablet;
	}

	/**
	 * @return the mediation
	 */
	public String getMediation() {
		return mediation;
	}

	/**
	 * @return the nativeBannerPhone
	 */
	public String getNativeBannerPhone() {
		return nativeBannerPhone;
	}

	/**
	 * @return the nativeBannerTablet
	 */
	public String getNativeBannerTablet() {
		return nativeBannerTablet;
	}

	/**
	 * @return the rectPhone
	 */
	public String getRectPhone() {
		return rectPhone;
	}

	/**
	 * @return the rectTablet
	 */
	public String getRectTablet() {
		return rectTablet;
	}

	/**
	 * @return the rewardedAdid
	 */
	public String getRewardedAdid() {
		return rewardedAdid;
	}

	/**
	 * @return the rewardedAppid
	 */
	public String getRewardedAppid() {
		return rewardedAppid;
	}

	/**
	 * @return the rewardedSecuritytoken
	 */
	public String getRewardedSecuritytoken() {
		return rewardedSecuritytoken;
	}

	/**
	 * @param adcolonyAppid the adcolonyAppid to set
	 */
	public void setAdcolonyAppid(String adcolonyAppid) {
		this.adcolonyAppid = adcolonyAppid;
	}

	/**
	 * @param adcolonyOption the adcolonyOption to set
	 */
	public void setAdcolonyOption(String adcolonyOption) {
		this.adcolonyOption = adcolonyOption;
	}

	/**
	 * @param adcolonyZoneid the adcolonyZoneid to set
	 */
	public void setAdcolonyZoneid(String adcolonyZoneid) {
		this.adcolonyZoneid = adcolonyZoneid;
	}

	/**
	 * @param bannerPhone the bannerPhone to set
	 */
	public void setBannerPhone(String bannerPhone) {
		// The string setters call replace on their argument, so a null value throws
		// NullPointerException. setMediation and the AdColony setters store the value unchanged.
		this.bannerPhone = bannerPhone.replace("*", "/");
	}

	/**
	 * @param bannerTablet the bannerTablet to set
	 */
	public void setBannerTablet(String bannerTablet) {
		this.bannerTablet = bannerTablet.replace("*", "/");
	}
	/**
	 * @param crosspromoAppId the crosspromoAppId to set
	 */
	public void setCrosspromoAppId(String crosspromoAppId) {
		this.crosspromoAppId = crosspromoAppId.replace("*", "/");
	}

	/**
	 * @param crosspromoAppSignature the crosspromoAppSignature to set
	 */
	public void setCrosspromoAppSignature(String crosspromoAppSignature) {
		this.crosspromoAppSignature = crosspromoAppSignature.replace("*", "/");
	}

	/**
	 * @param intertitialPhone the intertitialPhone to set
	 */
	public void setIntertitialPhone(String intertitialPhone) {
		this.intertitialPhone = intertitialPhone.replace("*", "/");
	}

	/**
	 * @param intertitialTablet the intertitialTablet to set
	 */
	public void setIntertitialTablet(String intertitialTablet) {
		this.intertitialTablet = intertitialTablet.replace("*", "/");
	}

	/**
	 * @param mediation the mediation to set
	 */
	public void setMediation(String mediation) {
		this.mediation = mediation;
	}

	/**
	 * @param nativeBannerPhone the nativeBannerPhone to set
	 */
	public void setNativeBannerPhone(String nativeBannerPhone) {
		this.nativeBannerPhone = nativeBannerPhone.replace("*", "/");
	}

	/**
	 * @param nativeBannerTablet the nativeBannerTablet to set
	 */
	public void setNativeBannerTablet(String nativeBannerTablet) {
		this.nativeBannerTablet = nativeBannerTablet.replace("*", "/");
	}

	/**
	 * @param rectPhone the rectPhone to set
	 */
	public void setRectPhone(String rectPhone) {
		this.rectPhone = rectPhone.replace("*", "/");
	}

	/**
	 * @param rectTablet the rectTablet to set
	 */
	public void setRectTablet(String rectTablet) {
		this.rectTablet = rectTablet.replace("*", "/");
	}

	/**
	 * @param rewardedAdid the rewardedAdid to set
	 */
	public void setRewardedAdid(String rewardedAdid) {
		this.rewardedAdid = rewardedAdid.replace("*", "/");
	}

	/**
	 * @param rewardedAppid the rewardedAppid to set
	 */
	public void setRewardedAppid(String rewardedAppid) {
		this.rewardedAppid = rewardedAppid.replace("*", "/");
	}

	/**
	 * @param rewardedSecuritytoken the rewardedSecuritytoken to set
	 */
	public void setRewardedSecuritytoken(String rewardedSecuritytoken) {
		this.rewardedSecuritytoken = rewardedSecuritytoken.replace("*", "/");
	}
	
}
