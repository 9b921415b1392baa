/*
 * The four states RxPermissionUtil reports to an RxListener while a permission request runs.
 */
package com.welvitor.homecare.utils.permission;

public enum PERMISSION_STATE {
    // 授权成功
    PERMISSION_OK,
    // 等待重新授权
    PERMISSION_NEED_CHECK,
    // 正在授权，不需要任何操作
    PERMISSION_CHECKING,
    // 授权错误
    PERMISSION_ERROR,
}
