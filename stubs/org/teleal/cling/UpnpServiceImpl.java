// Stand-in for Cling 1.x (org.teleal.cling.UpnpServiceImpl): a registry and a control point whose
// action callbacks run on a pool of daemon threads.
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.controlpoint.ControlPointImpl;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryImpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class UpnpServiceImpl implements UpnpService {

    private final ExecutorService executor;
    private final Registry registry;
    private final ControlPoint controlPoint;

    public UpnpServiceImpl() {
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "upnp-callback-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        registry = new RegistryImpl(this);
        controlPoint = new ControlPointImpl(registry, executor);
    }

    @Override
    public Registry getRegistry() {
        return registry;
    }

    @Override
    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    /** Empties the registry and stops the callback threads; later executions are dropped. */
    public void shutdown() {
        registry.shutdown();
        executor.shutdownNow();
    }
}
