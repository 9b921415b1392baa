package com.ValbeTec.camera.activity.SmartConfig;

import com.welvitor.homecare.activity.HomecareActivity;

/**
 * 智能联网说明
 *
 *
 */
public class SmartConfig_hint extends HomecareActivity{

}
