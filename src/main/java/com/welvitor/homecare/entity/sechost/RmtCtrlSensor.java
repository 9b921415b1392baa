package com.welvitor.homecare.entity.sechost;

import lib.zte.homecare.entity.sechost.Sensor;
import java.io.Serializable;

public final class RmtCtrlSensor extends Sensor implements Serializable {
  public int enablesos; // 是否启用sos

  public RmtCtrlSensor() {
    super();
    // Type 8 matches SecHostDevType.RmtCtrl. SOS starts enabled (1).
    type = 8;
    enablesos = 1;
  }

  public int getEnablesos() {
    return enablesos;
  }

  public void setEnablesos(int enablesos) {
    this.enablesos = enablesos;
  }
}
