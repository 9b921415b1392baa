/*
 * Holds the service URLs and settings the server sends, with a fallback for each missing value
 * taken from a JSON file bundled as a raw resource. Most getters check their field and, when it is
 * absent, copy the matching key from getDefaultServerInfo into the field, so the fallback is
 * stored and later calls skip the lookup. Some getters then shape the URL by trimming one trailing
 * slash, appending the device locale as a query parameter, or adding a scheme. The bundled JSON is
 * parsed into a static object shared by every instance.
 */
package lib.zte.homecare.entity;

import android.text.TextUtils;

import com.example.libhomecare.R;
import com.google.gson.annotations.SerializedName;
import com.peltelin.LogSwitch;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import lib.zte.homecare.ZTEHomecareSDK;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器开放信息
 * 
 */
public class ServerInfo implements Serializable {

	/**
	 * Fields without an annotation map from JSON keys of the same name; the annotated ones below
	 * name keys that differ or are not valid Java names.
	 */
	public String hcmurl;
	public String emcurl;
	public String forumurl;

	// m3u8地址
	public String m3u8url;
	public String adstaturl;
	public String cloudstorageurl;
	public String cloudstoragehelpurl;
	public String getlockbusinessurl;
	// 帮助url
	public String qqhelpurl;

	public String helpurl;
	// 隐私保护
	public String privacyUrl;
	public String rmtaddress;

	public String privacyVersion;
	public String newPrivacyVersion;

	public String agreementurl;

	public String app_act;

	/**
	 * The hyphen in app-res cannot be a Java name, hence the mapping to app_res.
	 */
	@SerializedName("app-res")
	public String app_res;

	@SerializedName("cloud_storage_disclaimer")
	public String cloudStorageDisclaimer;

	public String ztemall;
	public String zteqqhelpurl;
	public String onlinestoretmallurl;
	public String vshareurl;
	public String routerreportcardurl;
	public String insuranceurl;
	public String clouduploadurl;
	public String camofflinehelpurl;
	public String pubcamappurl;
	public String pubcamvcodetimeoutfaqurl;
	public String homecare_apprls_android;
	public String experiencecameraurl;
	public String splashadurl;

	@SerializedName("ifttturl")
	public String ifttturl;

	@SerializedName("homehosturl")
	public String homehosturl;

	@SerializedName("notice_all")
	public String notice_all;
	@SerializedName("officialnoticeurl")
	public String officialNoticeURL;

	public String router_ability;
	public String router_device_image;

	public String[] stunservers;

	public String getAdstaturl() {
		if (TextUtils.isEmpty(adstaturl)) {
			adstaturl = getDefaultServerInfo().optString("adstaturl");
		}
		if (adstaturl.endsWith("/")) {
			return adstaturl.substring(0, adstaturl.length() - 1);
		}
		return adstaturl;
	}

	/**
	 * Checks only for null, so an empty string sent by the server is kept. The result gets the
	 * current locale appended, e.g. language zh and country CN give ?locale=zh_CN; the locale is
	 * read on each call, so a language change shows up at once.
	 */
	public String getAgreementurl() {
		if (agreementurl == null) {
			agreementurl = getDefaultServerInfo().optString("agreementurl");
		}
		return agreementurl
				+ "?locale="
				+ ZTEHomecareSDK
						.getContext()
						.getResources()
						.getConfiguration().locale.getLanguage()
				+ "_"
				+ ZTEHomecareSDK.getContext().getResources().getConfiguration().locale
						.getCountry();
	}

	public String getApp_act() {
		if (app_act == null) {
			app_act = getDefaultServerInfo().optString("app_act");
		}
		return app_act;
	}

	public String getAppres() {
		if (app_res == null) {
			app_res = getDefaultServerInfo().optString("app-res");
		}
		return app_res;
	}

	public String getCamofflinehelpurl() {
		if (camofflinehelpurl == null) {
			camofflinehelpurl = getDefaultServerInfo().optString(
					"camofflinehelpurl");
		}
		return camofflinehelpurl;
	}

	/**
	 * Falls back only on null and then adds the same locale suffix as getAgreementurl.
	 */
	public String getCloudStorageDisclaimer() {
		if (cloudStorageDisclaimer == null) {
			cloudStorageDisclaimer = getDefaultServerInfo().optString(
					"cloud_storage_disclaimer");
		}
		return cloudStorageDisclaimer + "?locale="
				+ ZTEHomecareSDK.getContext().getResources().getConfiguration().locale.getLanguage()
				+ "_" + ZTEHomecareSDK.getContext().getResources().getConfiguration().locale.getCountry();
	}

	public String getCloudstoragehelpurl() {
		if (cloudstoragehelpurl == null) {
			cloudstoragehelpurl = getDefaultServerInfo().optString(
					"cloudstoragehelpurl");
		}
		return cloudstoragehelpurl + "?locale="
				+ ZTEHomecareSDK.getContext().getResources().getConfiguration().locale.getLanguage()
				+ "_" + ZTEHomecareSDK.getContext().getResources().getConfiguration().locale.getCountry();
	}

	public String getCloudstorageurl() {
		if (TextUtils.isEmpty(cloudstorageurl)) {
			cloudstorageurl = getDefaultServerInfo().optString("cloudstorageurl");
		}
		if (cloudstorageurl.endsWith("/")) {
			return cloudstorageurl.substring(0, cloudstorageurl.length() - 1);
		}
		return cloudstorageurl;
	}

	public String getClouduploadurl() {
		if (clouduploadurl == null) {
			clouduploadurl = getDefaultServerInfo().optString("clouduploadurl");
		}
		return clouduploadurl;
	}

	public String getEmcurl() {
		if (TextUtils.isEmpty(emcurl)) {
			emcurl = getDefaultServerInfo().optString("emcurl");
		}
		if (emcurl.endsWith("/")) {
			return emcurl.substring(0, emcurl.length() - 1);
		}
		return emcurl;
	}

	public String getExperiencecameraurl() {
		if (TextUtils.isEmpty(experiencecameraurl)) {
			experiencecameraurl = getDefaultServerInfo().optString(
					"experiencecameraurl");
		}
		return experiencecameraurl;
	}

	public String getForumurl() {
		if (forumurl == null) {
			forumurl = getDefaultServerInfo().optString("forumurl");
		}
		return forumurl;
	}

	public String getGetlockbusinessurl() {
		if (TextUtils.isEmpty(getlockbusinessurl)) {
			getlockbusinessurl = getDefaultServerInfo().optString(
					"getlockbusinessurl");
		}
		return getlockbusinessurl;
	}

	/**
	 * Same null-or-empty fallback and one-slash trim as getAdstaturl; only a single trailing slash
	 * is removed, so host// becomes host/.
	 */
	public String getHcmurl() {
		if (TextUtils.isEmpty(hcmurl)) {
			hcmurl = getDefaultServerInfo().optString("hcmurl");
		}
		if (hcmurl.endsWith("/")) {
			return hcmurl.substring(0, hcmurl.length() - 1);
		}
		return hcmurl;
	}

	/**
	 * Unlike the other trimming getters, this one writes the trimmed value back to the field
	 * before adding the locale suffix, so the stored value loses its trailing slash.
	 */
	public String getHelpurl() {
		if (helpurl == null) {
			helpurl = getDefaultServerInfo().optString("helpurl");
		}
		if (helpurl.endsWith("/")) {
			helpurl = helpurl.substring(0, helpurl.length() - 1);
		}
		return helpurl
				+ "?locale="
				+ ZTEHomecareSDK
						.getContext()
						.getResources()
						.getConfiguration().locale.getLanguage()
				+ "_"
				+ ZTEHomecareSDK.getContext().getResources().getConfiguration().locale.getCountry();
	}

	public String getHomecare_apprls_android() {
		if (TextUtils.isEmpty(homecare_apprls_android)) {
			homecare_apprls_android = getDefaultServerInfo().optString(
					"homecare_apprls_android");
		}
		return homecare_apprls_android;
	}

	/**
	 * Returns the fallback without storing it, so the field stays empty and each call reads the
	 * shared default object again.
	 */
	public String getHomehostURL() {
		if (TextUtils.isEmpty(homehosturl)) {
			return getDefaultServerInfo().optString("homehosturl");
		}
		return homehosturl;
	}

	/**
	 * Same as getHomehostURL: the fallback is not cached in the field.
	 */
	public String getIFTTTURL() {
		if (TextUtils.isEmpty(ifttturl)) {
			return getDefaultServerInfo().optString("ifttturl");
		}
		return ifttturl;
	}

	public String getInsuranceurl() {
		if (TextUtils.isEmpty(insuranceurl)) {
			insuranceurl = getDefaultServerInfo().optString("insuranceurl");
		}
		return insuranceurl;
	}

	public String getM3u8url() {
		if (TextUtils.isEmpty(m3u8url)) {
			m3u8url = getDefaultServerInfo().optString("m3u8url");
		}
		if (m3u8url.endsWith("/")) {
			return m3u8url.substring(0, m3u8url.length() - 1);
		}
		return m3u8url;
	}

	/**
	 * 新的隐私版本号，未设置或无法解析时为3
	 */
	public int getNewPrivacyVersion() {
		// Worked cases: "5" gives 5, while "v5" fails to parse and gives 3.
		if (TextUtils.isEmpty(newPrivacyVersion)) {
			return 3;
		} else {
			try {
				return Integer.parseInt(newPrivacyVersion);
			} catch (Exception e) {
				return 3;
			}
		}
	}

	public String getNotice_all() {
		if (TextUtils.isEmpty(notice_all)) {
			notice_all = getDefaultServerInfo().optString("notice_all");
		}
		if (notice_all.endsWith("/")) {
			return notice_all.substring(0, notice_all.length() - 1)
					+ "?osname=android";
		}

		return notice_all + "?osname=android";
	}

	public String getOfficialNoticeURL() {
		if (TextUtils.isEmpty(officialNoticeURL)) {
			officialNoticeURL = getDefaultServerInfo().optString(
					"officialnoticeurl");
		}
		return officialNoticeURL;
	}

	public String getOnlinestoretmallurl() {
		if (onlinestoretmallurl == null) {
			onlinestoretmallurl = getDefaultServerInfo().optString(
					"onlinestoretmallurl");
		}
		return onlinestoretmallurl;
	}

	public String getPrivacyUrl() {
		if (privacyUrl == null) {
			privacyUrl = getDefaultServerInfo().optString("privacyUrl");
		}
		return privacyUrl
				+ "?locale="
				+ ZTEHomecareSDK
						.getContext()
						.getResources()
						.getConfiguration().locale.getLanguage()
				+ "_"
				+ ZTEHomecareSDK.getContext().getResources().getConfiguration().locale.getCountry();
	}

	/**
	 * 返回隐私版本，未设置时为0
	 */
	public int getPrivacyVersion() {
		// An empty string reaches parseInt and throws NumberFormatException, so it also gives 0,
		// as does any non-numeric text.
		if (privacyVersion != null) {
			try {
				return Integer.parseInt(privacyVersion);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public String getPubcamappurl() {
		if (pubcamappurl == null) {
			pubcamappurl = getDefaultServerInfo().optString("pubcamappurl");
		}
		return pubcamappurl;
	}

	public String getPubcamvcodetimeoutfaqurl() {
		if (pubcamvcodetimeoutfaqurl == null) {
			pubcamvcodetimeoutfaqurl = getDefaultServerInfo().optString(
					"pubcamvcodetimeoutfaqurl");
		}
		return pubcamvcodetimeoutfaqurl
				+ "?locale="
				+ ZTEHomecareSDK.getContext().getResources()
						.getConfiguration().locale.getLanguage()
				+ "_"
				+ ZTEHomecareSDK.getContext().getResources().getConfiguration().locale
						.getCountry();
	}

	public String getQqhelpurl() {
		if (qqhelpurl == null) {
			qqhelpurl = getDefaultServerInfo().optString("qqhelpurl");
		}
		return qqhelpurl;
	}

	/**
	 * No fallback to the bundled defaults here or in the two router getters below; they return
	 * whatever was set, possibly null, as getStunservers does.
	 */
	public String getRmtaddress() {
		return rmtaddress;
	}

	public String getRouter_ability() {
		return router_ability;
	}

	public String getRouter_device_image() {
		return router_device_image;
	}

	public String getRouterreportcardurl() {
		if (TextUtils.isEmpty(routerreportcardurl)) {
			routerreportcardurl = getDefaultServerInfo().optString(
					"routerreportcardurl");
		}
		if (!routerreportcardurl.startsWith("http")) {
			routerreportcardurl = "https://" + routerreportcardurl;
		}
		return routerreportcardurl;
	}

	// 开屏广告的地址
	public String getSplashadurl() {
		if (splashadurl == null) {
			splashadurl = getDefaultServerInfo().optString("splashadurl");
		}
		return splashadurl;
	}

	public String[] getStunservers() {
		return stunservers;
	}

	public String getVshareurl() {
		if (TextUtils.isEmpty(vshareurl)) {
			vshareurl = getDefaultServerInfo().optString("vshareurl");
		}
		return vshareurl;
	}

	public String getZteQqhelpurl() {
		if (zteqqhelpurl == null) {
			zteqqhelpurl = getDefaultServerInfo().optString("zteqqhelpurl");
		}
		return zteqqhelpurl;
	}

	/**
	 * Unlike the other trimming getters this checks only for null, so an empty server value is
	 * kept and returned as-is.
	 */
	public String getZtemall() {
		if (ztemall == null) {
			ztemall = getDefaultServerInfo().optString("ztemall");
		}
		if (ztemall.endsWith("/")) {
			return ztemall.substring(0, ztemall.length() - 1);
		}
		return ztemall;
	}

	public void setAdstaturl(String adstaturl) {
		this.adstaturl = adstaturl;
	}

	public void setApp_act(String app_act) {
		this.app_act = app_act;
	}

	public void setAppres(String app_res) {
		this.app_res = app_res;
	}

	public void setCloudStorageDisclaimer(String cloudStorageDisclaimer) {
		this.cloudStorageDisclaimer = cloudStorageDisclaimer;
	}

	public void setCloudstorageurl(String cloudstorageurl) {
		this.cloudstorageurl = cloudstorageurl;
	}

	public void setEmcurl(String emcurl) {
		this.emcurl = emcurl;
	}

	public void setGetlockbusinessurl(String getlockbusinessurl) {
		this.getlockbusinessurl = getlockbusinessurl;
	}

	public void setHcmurl(String hcmurl) {
		this.hcmurl = hcmurl;
	}

	public void setInsuranceurl(String insuranceurl) {
		this.insuranceurl = insuranceurl;
	}

	public void setNotice_all(String notice_all) {
		this.notice_all = notice_all;
	}

	public void setOfficialNoticeURL(String officialNoticeURL) {
		this.officialNoticeURL = officialNoticeURL;
	}

	public void setPrivacyUrl(String privacyUrl) {
		this.privacyUrl = privacyUrl;
	}

	public void setPrivacyVersion(String privacyVersion) {
		this.privacyVersion = privacyVersion;
	}

	public void setRouter_ability(String router_ability) {
		this.router_ability = router_ability;
	}

	public void setRouter_device_image(String router_device_image) {
		this.router_device_image = router_device_image;
	}

	public void setZtemall(String ztemall) {
		this.ztemall = ztemall;
	}

	/**
	 * Static and public, so every instance shares the cached defaults and other code can read or
	 * replace them.
	 */
	public static JSONObject defaultServerInfo;

	public static JSONObject getDefaultServerInfo() {
		// A null or empty object triggers a load, so after a failed read the next call tries the
		// resource again rather than keeping the empty result.
		if (defaultServerInfo == null || defaultServerInfo.length() == 0) {
			InputStream in = null;
			try {
				in = ZTEHomecareSDK.getContext().getResources()
						.openRawResource(R.raw.serverinfo);
				// Sizes the buffer from available() and reads once; a result of 0 or less leaves
				// an empty object, so the getters' optString calls return empty strings.
				int length = in.available();
				byte[] buffer = new byte[length];
				length = in.read(buffer);
				if (length > 0) {
					// Decodes the bytes as UTF-8 and parses them; malformed JSON lands in the
					// catch below.
					String res = EncodingUtils.getString(buffer, "UTF-8");
					defaultServerInfo = new JSONObject(res);
				} else {
					defaultServerInfo = new JSONObject();
				}
			} catch (IOException | JSONException e) {
				if(LogSwitch.isLogOn) e.printStackTrace();
				defaultServerInfo = new JSONObject();
			}finally {
				// Closes the stream whatever happened; a close failure is only logged when logging
				// is on.
				if(in != null)
					try {
						in.close();
					} catch (IOException e) {
						if(LogSwitch.isLogOn) e.printStackTrace();
					}
			}
		}
		return defaultServerInfo;
	}
}
