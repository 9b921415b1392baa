/*
 * Carries one open-log entry as a serializable bean: the client's picture number and nickname, an
 * event type code, a report time and a section number. The getters and setters pass values through
 * unchanged.
 */
package lib.zte.homecare.entity.DevData.Lock;

import java.io.Serializable;

public class LockOpenLog implements Serializable{
	public int clientPicture;
	public String clientnickname;
	public int eventType;
	/**
	 * reportTime is kept as the long it arrives as; nothing here converts its unit or origin.
	 */
	public long reportTime;
	public int section;
	
	public int getClientPicture() {
		return clientPicture;
	}
	public String getClientnickname() {
		return clientnickname;
	}
	public int getEventType() {
		return eventType;
	}
	public long getReportTime() {
		return reportTime;
	}
	public int getSection() {
		return section;
	}
	
	public void setClientPicture(int clientPicture) {
		this.clientPicture = clientPicture;
	}
	public void setClientnickname(String clientnickname) {
		this.clientnickname = clientnickname;
	}
	public void setEventType(int eventType) {
		this.eventType = eventType;
	}
	public void setReportTime(long reportTime) {
		this.reportTime = reportTime;
	}
	public void setSection(int section) {
		this.section = section;
	}
	
}
