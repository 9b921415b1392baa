// Stand-in for Cling 1.x (org.teleal.cling.controlpoint.ControlPoint): searches for devices and
// executes actions on them.
package org.teleal.cling.controlpoint;

import org.teleal.cling.registry.Registry;

import java.util.concurrent.Future;

public interface ControlPoint {
    Registry getRegistry();

    /** Asks the network for devices; found devices enter the registry. */
    void search();

    /** Runs the callback's invocation asynchronously; it ends in success() or failure(). */
    Future execute(ActionCallback callback);
}
