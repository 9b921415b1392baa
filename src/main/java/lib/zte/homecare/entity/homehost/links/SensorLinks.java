/*
 * Link block for a sensor device, adding six operations to the inherited self, rename and
 * resources links. The fields are public with no accessors, so callers read them directly, and any
 * key missing from the parsed JSON leaves its field null.
 */
package lib.zte.homecare.entity.homehost.links;

import com.google.gson.annotations.SerializedName;

import lib.zte.homecare.entity.homehost.operate.OpBindMotor;
import lib.zte.homecare.entity.homehost.operate.OpDeleteSensor;
import lib.zte.homecare.entity.homehost.operate.OpGetEnvironmental;
import lib.zte.homecare.entity.homehost.operate.OpGetEnvironmentalStandard;
import lib.zte.homecare.entity.homehost.operate.OpGetPanelBinding;
import lib.zte.homecare.entity.homehost.operate.OpSetPanelBinding;

public class SensorLinks extends BaseDeviceLinks {
	
	/**
	 * Each annotation string, not the Java field name, is what must match the key in the JSON.
	 */
	@SerializedName("setPanelBinding")
	public OpSetPanelBinding setPanelBinding;

	@SerializedName("getPanelBinding")
	public OpGetPanelBinding getPanelBinding;
	
	@SerializedName("getEnvironmentalStandard")
	public OpGetEnvironmentalStandard getEnvironmentalStandard;
	
	@SerializedName("getEnvironmental")
	public OpGetEnvironmental getEnvironmental;
	
	@SerializedName("bindMotor")
	public OpBindMotor bindMotor;
	
	@SerializedName("delete")
	public OpDeleteSensor delete;
	
}
