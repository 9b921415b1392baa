// Stand-in for Cling 1.x (org.teleal.cling.model.meta.LocalService): a service implemented in this
// process; its ActionExecutor runs each invocation.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.action.ActionExecutor;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;

public class LocalService extends Service {

    private final ActionExecutor executor;

    public LocalService(ServiceType serviceType, ServiceId serviceId, Action[] actions,
                        ActionExecutor executor) {
        super(serviceType, serviceId, actions);
        this.executor = executor;
    }

    public ActionExecutor getExecutor() {
        return executor;
    }
}
