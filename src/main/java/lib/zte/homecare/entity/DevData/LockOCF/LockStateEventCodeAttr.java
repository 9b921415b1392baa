/*
 * Holds the index and type of a first key and an optional second key. Both types default to -1 and
 * both indexes to 0, so a second key type that was never set stays negative and LockStateEvent
 * then leaves out the second key.
 */
package lib.zte.homecare.entity.DevData.LockOCF;

import java.io.Serializable;

public class LockStateEventCodeAttr implements Serializable {

    public int firKeyIndex;
    public int firKeyType=-1;
    public int secKeyIndex;
    public int secKeyType=-1;

    public int getFirKeyIndex() {
        return firKeyIndex;
    }

    public int getFirKeyType() {
        return firKeyType;
    }

    public int getSecKeyIndex() {
        return secKeyIndex;
    }

    public int getSecKeyType() {
        return secKeyType;
    }

    public void setFirKeyIndex(int firKeyIndex) {
        this.firKeyIndex = firKeyIndex;
    }

    public void setFirKeyType(int firKeyType) {
        this.firKeyType = firKeyType;
    }

    public void setSecKeyIndex(int secKeyIndex) {
        this.secKeyIndex = secKeyIndex;
    }

    public void setSecKeyType(int secKeyType) {
        this.secKeyType = secKeyType;
    }
}
