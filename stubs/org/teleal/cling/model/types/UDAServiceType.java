// Stand-in for Cling 1.x (org.teleal.cling.model.types.UDAServiceType): a service type in the
// standard "schemas-upnp-org" namespace, e.g. new UDAServiceType("ContentDirectory").
package org.teleal.cling.model.types;

public class UDAServiceType extends ServiceType {

    public UDAServiceType(String type) {
        super(UDADeviceType.DEFAULT_NAMESPACE, type, 1);
    }

    public UDAServiceType(String type, int version) {
        super(UDADeviceType.DEFAULT_NAMESPACE, type, version);
    }
}
