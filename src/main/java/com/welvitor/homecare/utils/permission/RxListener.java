/*
 * Callback through which RxPermissionUtil reports each permission state change.
 */
package com.welvitor.homecare.utils.permission;

public interface RxListener {
    // 接受目前的状态
    void onResult(PERMISSION_STATE state);
}
