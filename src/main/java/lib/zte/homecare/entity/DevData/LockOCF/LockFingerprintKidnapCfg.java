/*
 * Plain serializable holder of a device id, an item id and a uid, with no accessors.
 */
package lib.zte.homecare.entity.DevData.LockOCF;

import java.io.Serializable;

public class LockFingerprintKidnapCfg implements Serializable {
	public String di;
	public String itemId;
	public String uid;
}
