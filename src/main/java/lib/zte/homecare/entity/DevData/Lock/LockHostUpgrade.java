/*
 * Holds a lock host's firmware upgrade state as a serializable bean. Gson fills it from the JSON
 * keys named in the @SerializedName annotations. Every field is public and also has a plain getter
 * and setter, so callers may read it either way. None of the accessors checks or converts a value.
 */
package lib.zte.homecare.entity.DevData.Lock;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LockHostUpgrade implements Serializable {
	/**
	 * The annotation fixes the JSON key, so renaming the Java field does not change which key Gson
	 * reads or writes.
	 */
	@SerializedName("curts")
	public String curts;
	@SerializedName("fwrefresh")
	public boolean fwrefresh;
	@SerializedName("fwrlsver")
	public String fwrlsver;
	@SerializedName("fwurl")
	public String fwurl;
	@SerializedName("fwversion")
	public String fwversion;
	@SerializedName("status")
	public int status;
	@SerializedName("type")
	public String type;
	@SerializedName("upgradestatus")
	public int upgradestatus;
	@SerializedName("upgradets")
	public String upgradets;
	public String getCurts() {
		return curts;
	}
	/**
	 * getFwrefresh and isFwrefresh both return the same flag, so callers and bean tools get the
	 * same value from either form.
	 */
	public boolean getFwrefresh() {
		return fwrefresh;
	}
	public String getFwrlsver() {
		return fwrlsver;
	}
	public String getFwurl() {
		return fwurl;
	}
	public String getFwversion() {
		return fwversion;
	}
	public int getStatus() {
		return status;
	}
	public String getType() {
		return type;
	}
	public int getUpgradestatus() {
		return upgradestatus;
	}
	public String getUpgradets() {
		return upgradets;
	}
	public boolean isFwrefresh() {
		return fwrefresh;
	}
	public void setCurts(String curts) {
		this.curts = curts;
	}
	public void setFwrefresh(boolean fwrefresh) {
		this.fwrefresh = fwrefresh;
	}
	public void setFwrlsver(String fwrlsver) {
		this.fwrlsver = fwrlsver;
	}
	public void setFwurl(String fwurl) {
		this.fwurl = fwurl;
	}
	public void setFwversion(String fwversion) {
		this.fwversion = fwversion;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUpgradestatus(int upgradestatus) {
		this.upgradestatus = upgradestatus;
	}
	public void setUpgradets(String upgradets) {
		this.upgradets = upgradets;
	}
	
	
}
