/*
 * Abstract base for a device's link block: the JSON keys "self", "rename" and "resources" each map
 * to an operation object, and subclasses add device-specific keys beside them.
 */
package lib.zte.homecare.entity.homehost.links;

import com.google.gson.annotations.SerializedName;

import lib.zte.homecare.entity.operate.OpRename;
import lib.zte.homecare.entity.operate.OpResources;
import lib.zte.homecare.entity.operate.OpSelf;

public abstract class BaseDeviceLinks {

	@SerializedName("self")
	public OpSelf self;
	
	@SerializedName("rename")
	public OpRename rename;
	
	@SerializedName("resources")
	public OpResources resources;
}
