package com.welvitor.homecare.entity.sechost;

import lib.zte.homecare.entity.sechost.Sensor;
import java.io.Serializable;

public class IrDASensor extends Sensor implements Serializable {
  public int isdelay; // 是否延时
  public int workmode; // 工作模式

  public IrDASensor() {
    super();
    // Type 2 matches SecHostDevType.IrDA. isdelay and workmode start at 0.
    type = 2;
  }

  public int getIsdelay() {
    return isdelay;
  }

  public void setIsdelay(int isdelay) {
    this.isdelay = isdelay;
  }

  public int getWorkmode() {
    return workmode;
  }

  public void setWorkmode(int workmode) {
    this.workmode = workmode;
  }

}
