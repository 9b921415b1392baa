/*
 * Abstract base for resource link blocks, whose one shared entry is the operation read from the
 * JSON key "fetch".
 */
package lib.zte.homecare.entity.homehost.links;

import com.google.gson.annotations.SerializedName;

import lib.zte.homecare.entity.operate.OpFetch;

public abstract class BaseResourceLinks {

	@SerializedName("fetch")
	public OpFetch opFetch;
}
