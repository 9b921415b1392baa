/*
 * Checks a permission against the current access-control context, and only when a SecurityManager
 * is installed; any exception is logged at debug level and never rethrown.
 */
package com.welvitor.homecare.utils;

import com.welvitor.homecare.utils.Log.NewLog;

import java.security.AccessController;
import java.security.Permission;

public class CoverityUtil {

	@SuppressWarnings("deprecation")
	public static void checkPermission(Permission perm) {
		try {
			if (System.getSecurityManager() != null)
				AccessController.getContext().checkPermission(perm);
		} catch (Exception localException) {
			NewLog.debug("CoverityUtil", perm.toString());
		}
	}

}
