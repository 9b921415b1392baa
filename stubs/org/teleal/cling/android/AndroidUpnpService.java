// Stand-in for Cling 1.x (org.teleal.cling.android.AndroidUpnpService): what a client gets when it
// binds to AndroidUpnpServiceImpl. It is itself an UpnpService (registry and control point), as
// the callers assign it to one.
package org.teleal.cling.android;

import org.teleal.cling.UpnpService;

public interface AndroidUpnpService extends UpnpService {
    UpnpService get();

    AndroidUpnpServiceConfiguration getConfiguration();
}
