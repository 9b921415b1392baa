package com.welvitor.homecare.entity.sechost;

import lib.zte.homecare.entity.sechost.Sensor;
import java.io.Serializable;

public final class SmokeSensor extends Sensor implements Serializable {

  public SmokeSensor() {
    super();
    // Type 3 matches SecHostDevType.Smoke. There are no extra fields beyond Sensor.
    type = 3;
  }
}
