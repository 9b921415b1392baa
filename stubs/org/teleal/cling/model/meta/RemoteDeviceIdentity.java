// Stand-in for Cling 1.x (org.teleal.cling.model.meta.RemoteDeviceIdentity): the identity of a
// device on the network, with the URL of its description (the base for its service URLs).
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.UDN;

import java.net.URL;

public class RemoteDeviceIdentity extends DeviceIdentity {

    private final URL descriptorURL;

    public RemoteDeviceIdentity(UDN udn, Integer maxAgeSeconds, URL descriptorURL) {
        super(udn, maxAgeSeconds);
        this.descriptorURL = descriptorURL;
    }

    public URL getDescriptorURL() {
        return descriptorURL;
    }
}
