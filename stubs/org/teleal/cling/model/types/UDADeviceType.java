// Stand-in for Cling 1.x (org.teleal.cling.model.types.UDADeviceType): a device type in the
// standard "schemas-upnp-org" namespace.
package org.teleal.cling.model.types;

public class UDADeviceType extends DeviceType {

    public static final String DEFAULT_NAMESPACE = "schemas-upnp-org";

    public UDADeviceType(String type) {
        super(DEFAULT_NAMESPACE, type, 1);
    }

    public UDADeviceType(String type, int version) {
        super(DEFAULT_NAMESPACE, type, version);
    }
}
