// Stand-in for Cling 1.x (org.teleal.cling.model.meta.RemoteService): a service of a device on the
// network, controlled with SOAP requests to its control URL.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class RemoteService extends Service {

    private final URI controlURI;

    public RemoteService(ServiceType serviceType, ServiceId serviceId, URI controlURI, Action[] actions) {
        super(serviceType, serviceId, actions);
        this.controlURI = controlURI;
    }

    public URI getControlURI() {
        return controlURI;
    }

    /**
     * The control URI as an absolute URL, resolved against the device's description URL when it is
     * relative; null when it cannot be made absolute.
     */
    public URL getControlURL() {
        if (controlURI == null) {
            return null;
        }
        try {
            if (controlURI.isAbsolute()) {
                return controlURI.toURL();
            }
            Device device = getDevice();
            if (device != null && device.getIdentity() instanceof RemoteDeviceIdentity) {
                URL base = ((RemoteDeviceIdentity) device.getIdentity()).getDescriptorURL();
                if (base != null) {
                    return new URL(base, controlURI.toString());
                }
            }
        } catch (MalformedURLException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
        return null;
    }
}
