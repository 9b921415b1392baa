/*
 * Maps device type strings to named constants, and the unknown constant catches every string that
 * isn't listed.
 */
package lib.zte.homecare.entity.homehost;

public enum SensorType {
    switchpanel("oic.d.switch"),
    scenepanel("oic.d.scenepanel"),
    curtainswitch("oic.d.curtainswitch"),
    curtainmotor("oic.d.blind"),
    motionsensor("oic.d.motionsensor"),
    environmentalsensor("oic.d.environmentalsensor"),
    unknown("");

    public String type;

    SensorType(String type) {
        this.type = type;
    }

    /**
     * Matches the exact, case-sensitive type string; anything else, including "", returns unknown.
     * A null argument throws NullPointerException, because a switch on a String dereferences it.
     */
    public static SensorType fromString(String str) {
        switch(str) {
            case "oic.d.switch" :
                return switchpanel;
            case "oic.d.scenepanel" :
                return scenepanel;
            case "oic.d.curtainswitch" :
                return curtainswitch;
            case "oic.d.blind" :
                return curtainmotor;
            case "oic.d.motionsensor" :
                return motionsensor;
            case "oic.d.environmentalsensor" :
                return environmentalsensor;
            default:
                return unknown;
        }
    }

    /**
     * Returns the type string rather than the constant name, so fromString(x.toString()) gives
     * back x for every constant. valueOf still expects the names, such as "curtainmotor".
     */
    @Override
    public String toString() {
        return this.type;
    }
}
