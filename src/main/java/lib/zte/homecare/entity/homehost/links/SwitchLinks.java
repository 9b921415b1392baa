/*
 * Resource links for a switch, which add the operation under the JSON key "set" to the inherited
 * "fetch"; because the field name opSwitch differs from that key, only the annotation ties the two
 * together.
 */
package lib.zte.homecare.entity.homehost.links;

import com.google.gson.annotations.SerializedName;

import lib.zte.homecare.entity.homehost.operate.OpSetSwitch;

public class SwitchLinks extends BaseResourceLinks {

	@SerializedName("set")
	public OpSetSwitch opSwitch;
}
