/*
 * Sensor subclass with isdelay and workmode ints; its constructor sets the inherited type code to
 * 2, and both ints start at 0.
 */
package lib.zte.homecare.entity.sechost;

import java.io.Serializable;

public class IrDASensor extends Sensor implements Serializable {

	public int isdelay;
	public int workmode;

	public IrDASensor(){
		type = 2;
	}
	
	public int getIsdelay() {
		return isdelay;
	}
	public int getWorkmode() {
		return workmode;
	}
	public void setIsdelay(int isdelay) {
		this.isdelay = isdelay;
	}
	public void setWorkmode(int workmode) {
		this.workmode = workmode;
	}
}
