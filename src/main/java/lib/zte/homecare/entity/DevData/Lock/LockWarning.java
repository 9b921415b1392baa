/*
 * Holds one warning record as a serializable bean: an event type code, a value string, a report
 * time and a section number, each with accessors that pass the value through unchanged.
 */
package lib.zte.homecare.entity.DevData.Lock;

import java.io.Serializable;

public class LockWarning implements Serializable{
	public int eventType;
	public String eventVaule;
	public long reportTime;
	public int section;
	
	public int getEventType() {
		return eventType;
	}
	public String getEventVaule() {
		return eventVaule;
	}
	public long getReportTime() {
		return reportTime;
	}
	public int getSection() {
		return section;
	}
	
	public void setEventType(int eventType) {
		this.eventType = eventType;
	}
	public void setEventVaule(String eventVaule) {
		this.eventVaule = eventVaule;
	}
	public void setReportTime(long reportTime) {
		this.reportTime = reportTime;
	}
	public void setSection(int section) {
		this.section = section;
	}
	
	
	
}
