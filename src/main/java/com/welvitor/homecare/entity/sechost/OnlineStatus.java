/*
 * Online state codes for a host: 0, 1, 2 and 4, all listed in _VALS.
 */
package com.welvitor.homecare.entity.sechost;

public interface OnlineStatus {
  int OFFLINE = 0;  /* 设备离线 */
  int MASTERONLINE = 1;  /* 设备在线--主控板 */
  int FW_UPGRADE = 2;  /* 设备升级 */
  int SLAVEONLINE = 4;  /* 从板在线 */

  int[] _VALS = {OFFLINE, MASTERONLINE, FW_UPGRADE, SLAVEONLINE};

}
