/*
 * Final sensor subclass whose constructor sets the inherited type to 7, with workmode starting at
 * 0.
 */
package lib.zte.homecare.entity.sechost;

import java.io.Serializable;

public final class SOSSensor extends Sensor implements Serializable {

	public int workmode;

	public SOSSensor(){
		type = 7;
	}
	
	public int getWorkmode() {
		return workmode;
	}

	public void setWorkmode(int workmode) {
		this.workmode = workmode;
	}	
}
