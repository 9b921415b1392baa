// Stand-in for Cling 1.x (org.teleal.cling.model.meta.Device): a UPnP device with its identity,
// type, details and services. Two devices are equal when their UDNs are.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;

import java.util.ArrayList;
import java.util.List;

public abstract class Device {

    private final DeviceIdentity identity;
    private final DeviceType type;
    private final DeviceDetails details;
    private final Service[] services;

    protected Device(DeviceIdentity identity, DeviceType type, DeviceDetails details, Service[] services) {
        if (identity == null || type == null) {
            throw new IllegalArgumentException("A device needs an identity and a type");
        }
        this.identity = identity;
        this.type = type;
        this.details = details != null ? details : new DeviceDetails(null);
        this.services = services == null ? new Service[0] : services.clone();
        for (Service service : this.services) {
            service.setDevice(this);
        }
    }

    public DeviceIdentity getIdentity() {
        return identity;
    }

    public DeviceType getType() {
        return type;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    public Service[] getServices() {
        return services.clone();
    }

    public boolean hasServices() {
        return services.length > 0;
    }

    /** The first service of that type (or a later version of it), or null. */
    public Service findService(ServiceType serviceType) {
        // Searches only this device's own services, as this stub models no embedded devices;
        // Cling's Device also searches the services of its embedded devices.
        for (Service service : services) {
            if (service.getServiceType().implementsVersion(serviceType)) {
                return service;
            }
        }
        return null;
    }

    public Service findService(ServiceId serviceId) {
        for (Service service : services) {
            if (service.getServiceId().equals(serviceId)) {
                return service;
            }
        }
        return null;
    }

    public ServiceType[] findServiceTypes() {
        // Like findService, this collects only this device's own service types, whereas Cling also
        // gathers those of embedded devices.
        List<ServiceType> types = new ArrayList<>();
        for (Service service : services) {
            if (!types.contains(service.getServiceType())) {
                types.add(service.getServiceType());
            }
        }
        return types.toArray(new ServiceType[0]);
    }

    /**
     * Manufacturer, model name and model number joined by spaces; the friendly name when those are
     * all empty; the UDN when that is empty as well.
     */
    public String getDisplayString() {
        StringBuilder sb = new StringBuilder();
        append(sb, details.getManufacturerDetails().getManufacturer());
        append(sb, details.getModelDetails().getModelName());
        append(sb, details.getModelDetails().getModelNumber());
        if (sb.length() > 0) {
            return sb.toString();
        }
        if (details.getFriendlyName() != null && !details.getFriendlyName().isEmpty()) {
            return details.getFriendlyName();
        }
        return identity.getUdn().toString();
    }

    private static void append(StringBuilder sb, String part) {
        if (part != null && !part.trim().isEmpty()) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part.trim());
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && identity.getUdn().equals(((Device) o).identity.getUdn());
    }

    @Override
    public int hashCode() {
        return identity.getUdn().hashCode();
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + type + " " + identity.getUdn();
    }
}
