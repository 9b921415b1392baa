/*
 * Maps the device-type codes "1", "5", "6" and "21" to constants; toString returns the code
 * itself, so a constant compares directly with getOdm strings.
 */
package com.welvitor.homecare.entity.DevHost;

public enum DevHostOdm {

    camera("1"),
    router("5"),
    host("6"),
    lock("21");

    public final String odm;

    DevHostOdm(String odm) {
        this.odm = odm;
    }

    public Integer toInteger() {
        return Integer.valueOf(odm);
    }

    /**
     * Unknown codes fall back to camera; a null argument throws NullPointerException from the
     * string switch.
     */
    public static DevHostOdm fromString(String dev) {
        switch (dev) {
            case "1":
                return camera;
            case "5":
                return router;
            case "6":
                return host;
            case "21":
                return lock;
            default:
                return camera;
        }
    }

    @Override
    public String toString() {
        return odm;
    }
}
