/*
 * One-method contract for installing an APK from a path.
 */
package com.welvitor.homecare.updataAPK;

public interface OperateAPK {

    void  installApk(String fileUri);

}
