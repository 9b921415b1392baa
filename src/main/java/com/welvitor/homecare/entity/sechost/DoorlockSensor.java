package com.welvitor.homecare.entity.sechost;

import lib.zte.homecare.entity.sechost.Sensor;
import java.io.Serializable;

public class DoorlockSensor extends Sensor implements Serializable {
  public int doorbeepswitch; // 门铃提示开关
  public int isdelay; // 是否延时
  public int workmode; // 工作模式

  /**
   * Type 1 matches SecHostDevType.Doorlock. The doorbell tone starts off, and isdelay and workmode
   * start at 0.
   */
  public DoorlockSensor() {
    super();
    type = 1;
    doorbeepswitch = 0;
  }

  public int getDoorbeepswitch() {
    return doorbeepswitch;
  }

  public void setDoorbeepswitch(int doorbeepswitch) {
    this.doorbeepswitch = doorbeepswitch;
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
