/*
 * Integer codes for a host's arming state; _VALS lists every code except Offline.
 */
package com.welvitor.homecare.entity.sechost;

public interface DefenceStatus {
  int Offline = -1;
  int Outside = 0; // 离家
  int Unset = 1; // 未设置
  int StayIn = 2; // 留守
  int NoCare = 3; // 不关心
  int[] _VALS = {Outside, Unset, StayIn, NoCare};
}
