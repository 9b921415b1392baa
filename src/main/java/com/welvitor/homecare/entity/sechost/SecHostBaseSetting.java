/*
 * Holds a host's configurable base settings as plain ints plus a phone number string. Its setters
 * store values without checking them. The constructor fills defaults: status light 1, warning tone
 * and alarm volume 2, alarm duration 60, exit and enter delays 120, and an empty phone number.
 * SecHost creates one of these in its constructor, so a new host carries these defaults until
 * setBaseSetting replaces the object.
 */
package com.welvitor.homecare.entity.sechost;

import java.io.Serializable;

public final class SecHostBaseSetting implements Serializable {

  public int statuslight; // 状态灯
  public int warningtonevol; // 警告音量
  public int alarmvolume; // 报警音量
  public int alarmduration; // 报警时间
  public int exitdelaytime;
  public int enterdelaytime;
  public String phonenumber;

  public SecHostBaseSetting() {
    super();
    statuslight = 1;
    warningtonevol = 2;
    alarmvolume = 2;
    alarmduration = 60;
    exitdelaytime = 120;
    enterdelaytime = 120;
    phonenumber = "";
  }

  public int getAlarmduration() {
    return alarmduration;
  }

  public void setAlarmduration(int pAlarmduration) {
    alarmduration = pAlarmduration;
  }

  public int getAlarmvolume() {
    return alarmvolume;
  }

  public void setAlarmvolume(int pAlarmvolume) {
    alarmvolume = pAlarmvolume;
  }

  public int getEnterdelaytime() {
    return enterdelaytime;
  }

  public void setEnterdelaytime(int pEnterdelaytime) {
    enterdelaytime = pEnterdelaytime;
  }

  public int getExitdelaytime() {
    return exitdelaytime;
  }

  public void setExitdelaytime(int pExitdelaytime) {
    exitdelaytime = pExitdelaytime;
  }

  public String getPhonenumber() {
    return phonenumber;
  }

  public void setPhonenumber(String pPhonenumber) {
    phonenumber = pPhonenumber;
  }

  public int getStatuslight() {
    return statuslight;
  }

  public void setStatuslight(int pStatuslight) {
    statuslight = pStatuslight;
  }

  public int getWarningtonevol() {
    return warningtonevol;
  }

  public void setWarningtonevol(int pWarningtonevol) {
    warningtonevol = pWarningtonevol;
  }

}
