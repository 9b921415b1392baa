// Stand-in for Cling 1.x (org.teleal.cling.controlpoint.ControlPointImpl). This stand-in sends no
// multicast discovery: search() finds nothing on the network, and devices enter the registry only
// through Registry.addDevice (a test, or a device this process offers). Action callbacks run on
// the executor's threads.
package org.teleal.cling.controlpoint;

import org.teleal.cling.registry.Registry;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public class ControlPointImpl implements ControlPoint {

    private final Registry registry;
    private final ExecutorService executor;

    public ControlPointImpl(Registry registry, ExecutorService executor) {
        this.registry = registry;
        this.executor = executor;
    }

    @Override
    public Registry getRegistry() {
        return registry;
    }

    @Override
    public void search() {
        // No network discovery in this stand-in; see the class comment.
    }

    /** Returns null, without running the callback, once the service has been shut down. */
    @Override
    public Future execute(ActionCallback callback) {
        callback.setControlPoint(this);
        try {
            return executor.submit(callback);
        } catch (RejectedExecutionException e) {
            return null;
        }
    }
}
