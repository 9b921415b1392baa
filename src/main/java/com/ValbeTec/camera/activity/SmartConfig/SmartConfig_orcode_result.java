package com.ValbeTec.camera.activity.SmartConfig;

import com.welvitor.homecare.activity.HomecareActivity;

/**
 * 扫描二维码结果
 *
 *
 */
public class SmartConfig_orcode_result extends HomecareActivity {

}
