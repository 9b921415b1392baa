/*
 * Describes a shared camera as public string fields, with a few getters that read fields under
 * other names.
 */
package lib.zte.homecare.entity;

import java.io.Serializable;

public class SharedCamera implements Serializable {

	public String applyts;
	public String approvalts;
	
	public String online;

	/**
	 * Returns the stored string as-is rather than a boolean, so callers compare its text.
	 */
	public String isOnline() {
		return online;
	}

	public String expirets;
	public String oid;
	public String enabled;
	public String odm;
	public String catecode;
	public String hlsliveurl;
	public String rtmpliveurl;
	public String status;
	public String name;
	public String location;
	public String memo;
	public String avatar;
	public String avatarrefresh;
	public String avatarrenewal;
	public String shareurl;

	/**
	 * Aliases: the image URL is the avatar field, and below the profile is memo, the state is
	 * status and rtmpurl reads rtmpliveurl.
	 */
	public String getImageurl() {
		return avatar;
	}

	public String getName() {
		return name;
	}

	public String getProfile() {
		return memo;
	}

	public String getSharedUrl() {
		return shareurl;
	}

	public String getState() {
		return status;
	}

	public String rtmpurl() {
		return rtmpliveurl;
	}

}
