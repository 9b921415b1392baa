/*
 * Final sensor subclass whose constructor sets the inherited type to 8 and starts enablesos at 1
 * instead of the int default of 0.
 */
package lib.zte.homecare.entity.sechost;

import java.io.Serializable;

public final class RmtCtrlSensor extends Sensor implements Serializable {

	public int enablesos;
	
	public RmtCtrlSensor(){
		type = 8;
		enablesos = 1;
	}
	
	public int getEnablesos() {
		return enablesos;
	}

	public void setEnablesos(int enablesos) {
		this.enablesos = enablesos;
	}

}
