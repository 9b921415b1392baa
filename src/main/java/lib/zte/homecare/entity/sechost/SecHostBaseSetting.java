/*
 * Base alarm and timing settings of a security host, held as public ints and one phone-number
 * string, each with a plain getter and setter.
 */
package lib.zte.homecare.entity.sechost;

import java.io.Serializable;

public final class SecHostBaseSetting implements Serializable {

	/**
	 * A new object starts with statuslight 1, both volumes 2, alarmduration 60, both delays 120
	 * and an empty phone number; deserialization skips these initializers, so a restored object
	 * keeps the stream's values.
	 */
	public int statuslight = 1;
	public int warningtonevol = 2;
	public int alarmvolume = 2;
	public int alarmduration = 60;
	public int exitdelaytime = 120;
	public int enterdelaytime = 120;
	public String phonenumber = "";
	
	public int getAlarmduration() {
		return alarmduration;
	}
	public int getAlarmvolume() {
		return alarmvolume;
	}
	public int getEnterdelaytime() {
		return enterdelaytime;
	}
	public int getExitdelaytime() {
		return exitdelaytime;
	}
	public String getPhonenumber() {
		return phonenumber;
	}
	public int getStatuslight() {
		return statuslight;
	}
	public int getWarningtonevol() {
		return warningtonevol;
	}
	/**
	 * Setters store any value, negative or zero included, without range checks.
	 */
	public void setAlarmduration(int alarmduration) {
		this.alarmduration = alarmduration;
	}
	public void setAlarmvolume(int alarmvolume) {
		this.alarmvolume = alarmvolume;
	}
	public void setEnterdelaytime(int enterdelaytime) {
		this.enterdelaytime = enterdelaytime;
	}
	public void setExitdelaytime(int exitdelaytime) {
		this.exitdelaytime = exitdelaytime;
	}
	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}
	public void setStatuslight(int statuslight) {
		this.statuslight = statuslight;
	}
	public void setWarningtonevol(int warningtonevol) {
		this.warningtonevol = warningtonevol;
	}
	
	
}
