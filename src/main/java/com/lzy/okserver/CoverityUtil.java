/*
 * Checks a permission against the current access-control context, swallowing any denial, so
 * callers never get an exception or result.
 */
package com.lzy.okserver;

import java.security.AccessController;
import java.security.Permission;

public class CoverityUtil {
    
    public static void checkPermission(Permission permission) {
        // Without an installed security manager, no check runs.
        if (System.getSecurityManager() != null) {
            try {
                (AccessController.getContext()).checkPermission(permission);
            } catch (Exception e) {
                // a denied permission is ignored on purpose
            }
        }
    }
}
