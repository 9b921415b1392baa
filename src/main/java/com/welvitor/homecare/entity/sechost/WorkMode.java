/*
 * Five integer work mode codes, numbered 0 through 4.
 */
package com.welvitor.homecare.entity.sechost;

public interface WorkMode {
  int InOutAlarm = 0;
  int OutAlarm = 1;
  int OnlyNotify = 2;
  int Alarm = 3;
  int SecretNotify = 4;
}
