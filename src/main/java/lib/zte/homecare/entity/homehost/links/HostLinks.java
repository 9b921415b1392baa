/*
 * Link block for a host device, which inherits self, rename and resources and adds the operations
 * under the JSON keys "addSensor" and "unbind".
 */
package lib.zte.homecare.entity.homehost.links;

import com.google.gson.annotations.SerializedName;

import lib.zte.homecare.entity.homehost.operate.OpAddSensor;
import lib.zte.homecare.entity.homehost.operate.OpUnbindHost;

public class HostLinks extends BaseDeviceLinks {

	@SerializedName("addSensor")
	public OpAddSensor addSensor;
	
	@SerializedName("unbind")
	public OpUnbindHost unbind;

	/**
	 * Getters and setters only read or replace the public fields without checks, and a key absent
	 * from the parsed JSON leaves its field null.
	 */
	public OpAddSensor getAddSensor() {
		return addSensor;
	}

	public OpUnbindHost getUnbind() {
		return unbind;
	}

	public void setAddSensor(OpAddSensor addSensor) {
		this.addSensor = addSensor;
	}

	public void setUnbind(OpUnbindHost unbind) {
		this.unbind = unbind;
	}

}
