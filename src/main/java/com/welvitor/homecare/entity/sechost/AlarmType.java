package com.welvitor.homecare.entity.sechost;

/**
 * Alarm event codes run contiguously from 0 to 32.
 */
public interface AlarmType {
  int ARM_CODE_NULL = 0;  /* 0x0, 空 */
  int ARM_CODE_DELAY = 1;  /* 0x1, 延时 */
  int ARM_CODE_PERIMETER = 2;  /* 0x2, 周界 */
  int ARM_CODE_INTERIOR = 3;  /* 0x3, 内防 */
  int ARM_CODE_24HOUR = 4;  /* 0x4, 24小时 */
  int ARM_CODE_EMERGENCY = 5;  /* 0x5, 紧急 */
  int ARM_CODE_FIRE = 6;  /* 0x6, 火警 */
  int ARM_CODE_SMOKE = 7;  /* 0x7, 烟感 */
  int ARM_CODE_GAS = 8;  /* 0x8, 煤气 */
  int ARM_CODE_WATER = 9;  /* 0x9, 水浸 */
  int ARM_CODE_TEMP = 10;  /* 0xa, 温度 */
  int ARM_CODE_SOS = 11;  /* 0xb, 求救 */
  int ARM_CODE_TAMPER = 12;  /* 0xc, 防拆-键盘解码器 */
  int ARM_CODE_ARM = 13;  /* 0xd, 布防 */
  int ARM_CODE_DISARM = 14;  /* 0xe, 撤防 */
  int ARM_CODE_HOME = 15;  /* 0xf, 留守 */
  int ARM_CODE_SYS_BAT_LOW_PWR = 16;  /* 0x10, 系统电池电量低 */
  int ARM_CODE_SYS_AC_OFF = 17;  /* 0x11, 系统停电 */
  int ARM_CODE_SYS_AC_ON = 18;  /* 0x12, 系统供电 */
  int ARM_CODE_ARM_CANCEL = 19;  /* 0x13, 布撤防取消 */
  int ARM_CODE_DEV_LOW_PWR = 20;  /* 0x14, 设备电池电量低 */
  int ARM_CODE_DEV_FULL_PWR = 21;  /* 0x15, 设备电池电量满 */
  int ARM_CODE_DEV_LOSE = 22;  /* 0x16, 设备丢失 */
  int ARM_CODE_SYS_PROGRAM = 23;  /* 0x17, 系统编程 */
  int ARM_CODE_ARM_CTRL_FAIL = 24;  /* 0x18, 布撤防控制失败 */

  int ARM_CODE_LINE_TEST = 25;  /* 0x19, 线测试 */
  int ARM_CODE_ARM_BYPASS = 26;  /* 0x1a, 布防旁路 */
  int ARM_CODE_SYS_BAT_FULL_PWR = 27;  /* 0x1b, 系统电池电量满 */
  int ARM_CODE_LINE_BREAK = 28;  /* 0x1c, 系统无线断线告警 */
  int ARM_CODE_ARM_RECOVER = 29;  /* 0x1d, 布防旁路恢复 */
  int ARM_CODE_LINE_RECOVER = 30;  /* 0x1e, 系统无线断线恢复 */
  int ARM_CODE_LOOP_FAULT = 31;  /* 0x1f, 线回路故障 */
  int ARM_CODE_LOOP_RECOVER = 32;  /* 0x20, 线回路恢复 */

  /**
   * One past the last code, which is also the number of codes. Keep it at last code + 1 when
   * adding codes.
   */
  int ARM_CODE_CNT = 33;
  /**
   * The three codes for arm, disarm and stay-home, which are defence state changes rather than
   * alarms.
   */
  int[] _ARM_DEFENCE_STATUS = {ARM_CODE_ARM, ARM_CODE_DISARM, ARM_CODE_HOME};

}
