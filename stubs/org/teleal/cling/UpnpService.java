// Stand-in for Cling 1.x (org.teleal.cling.UpnpService): a UPnP stack: registry plus control point.
// Shutting it down is left to its owner (UpnpServiceImpl.shutdown()), so that the Android binder,
// which callers also hold as an UpnpService, cannot stop the stack.
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface UpnpService {
    Registry getRegistry();

    ControlPoint getControlPoint();
}
