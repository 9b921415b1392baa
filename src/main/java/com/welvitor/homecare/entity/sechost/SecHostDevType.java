/*
 * Device type codes from -1 to 12. _MIN and _MAX span 0 (Host) to 12 (CO), so Null falls outside
 * that range.
 */
package com.welvitor.homecare.entity.sechost;

// SecHost型号
public interface SecHostDevType {
  int Host = 0;
  int Doorlock = 1;
  int IrDA = 2;
  int Smoke = 3;
  int Gas = 4;
  int Water = 5;
  int Temp = 6;
  int SOS = 7;
  int Keyboard = 9;
  int RmtCtrl = 8;
  int Alarm = 11;
  int CO = 12;
  int WirelessSwitch = 10;
  int Null = -1;

  int _MIN = Host;
  int _MAX = CO;
}
