package com.ValbeTec.camera.activity.SmartConfig;

import com.welvitor.homecare.activity.HomecareActivity;

/**
 * 智能联网结果
 *
 *
 */
public class SmartConfig_result extends HomecareActivity {

}
