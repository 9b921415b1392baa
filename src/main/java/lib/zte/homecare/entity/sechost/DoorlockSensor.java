/*
 * Sensor subclass with three int settings, doorbeepswitch, isdelay and workmode, each with a plain
 * accessor.
 */
package lib.zte.homecare.entity.sechost;

import java.io.Serializable;

public class DoorlockSensor extends Sensor implements Serializable {

	public int doorbeepswitch;
	public int isdelay;
	public int workmode;
	
	/**
	 * Assigning 0 to doorbeepswitch repeats the int default, so the only real change here is the
	 * inherited type code of 1.
	 */
	public DoorlockSensor(){
		type = 1;
		doorbeepswitch = 0;
	}
	
	public int getDoorbeepswitch() {
		return doorbeepswitch;
	}
	public int getIsdelay() {
		return isdelay;
	}
	public int getWorkmode() {
		return workmode;
	}
	public void setDoorbeepswitch(int doorbeepswitch) {
		this.doorbeepswitch = doorbeepswitch;
	}
	public void setIsdelay(int isdelay) {
		this.isdelay = isdelay;
	}
	public void setWorkmode(int workmode) {
		this.workmode = workmode;
	}

	
}
