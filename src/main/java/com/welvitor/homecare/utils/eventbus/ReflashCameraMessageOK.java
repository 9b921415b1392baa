/*
 * Message holding a single boolean result; the no-arg constructor defaults it to true, and the
 * other stores the caller's value.
 */
package com.welvitor.homecare.utils.eventbus;

public class ReflashCameraMessageOK {
    public boolean result;

    public ReflashCameraMessageOK()
    {
        result = true;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean  ooid) {
        this.result = ooid;
    }

    public ReflashCameraMessageOK(boolean  ooid)
    {
        setResult(ooid);
    }


}
