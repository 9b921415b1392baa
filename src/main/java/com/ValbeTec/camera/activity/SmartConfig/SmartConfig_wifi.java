package com.ValbeTec.camera.activity.SmartConfig;

import com.welvitor.homecare.activity.HomecareActivity;

/**
 * 智能联网WiFi选择
 *
 *
 */
public class SmartConfig_wifi extends HomecareActivity {

}
