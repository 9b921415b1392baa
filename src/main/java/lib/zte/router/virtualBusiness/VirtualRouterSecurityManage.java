package lib.zte.router.virtualBusiness;

import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.RouterSecurityManage;

/**
 * Security manager used in the experience (demo) mode, one instance like the other virtual
 * managers. It has no demo data of its own, so it answers as RouterSecurityManage does.
 */
public class VirtualRouterSecurityManage extends RouterSecurityManage {
    public static VirtualRouterSecurityManage instance;

    public VirtualRouterSecurityManage(CPEDevice device) {
        super(device);
    }

    public static void clear() {
        instance = null;
    }

    public static VirtualRouterSecurityManage getInstance(CPEDevice device) {
        if (instance == null) {
            instance = new VirtualRouterSecurityManage(device);
        }
        return instance;
    }
}
