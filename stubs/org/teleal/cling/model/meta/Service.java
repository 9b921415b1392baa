// Stand-in for Cling 1.x (org.teleal.cling.model.meta.Service): a service of a device, with its
// type, id and actions.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;

public abstract class Service {

    private final ServiceType serviceType;
    private final ServiceId serviceId;
    private final Action[] actions;
    private Device device;

    protected Service(ServiceType serviceType, ServiceId serviceId, Action[] actions) {
        this.serviceType = serviceType;
        this.serviceId = serviceId;
        this.actions = actions == null ? new Action[0] : actions.clone();
        for (Action action : this.actions) {
            action.setService(this);
        }
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public ServiceId getServiceId() {
        return serviceId;
    }

    public Action[] getActions() {
        return actions.clone();
    }

    /** The action of that name, or null. */
    public Action getAction(String name) {
        for (Action action : actions) {
            if (action.getName().equals(name)) {
                return action;
            }
        }
        return null;
    }

    public Device getDevice() {
        return device;
    }

    void setDevice(Device device) {
        if (this.device != null && this.device != device) {
            throw new IllegalStateException("Service " + serviceId + " already belongs to a device");
        }
        this.device = device;
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + serviceId;
    }
}
