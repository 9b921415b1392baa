package com.welvitor.homecare.entity.sechost;

import lib.zte.homecare.entity.sechost.Sensor;
import java.io.Serializable;

public final class SOSSensor extends Sensor implements Serializable {
  public int workmode; // sos工作模式

  public SOSSensor() {
    super();
    // Type 7 matches SecHostDevType.SOS. workmode starts at 0.
    type = 7;
  }

  public int getWorkmode() {
    return workmode;
  }

  public void setWorkmode(int workmode) {
    this.workmode = workmode;
  }
}
