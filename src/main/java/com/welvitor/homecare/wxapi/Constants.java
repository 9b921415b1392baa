/*
 * Holds one static app id constant for the wxapi package.
 */
package com.welvitor.homecare.wxapi;

public class Constants {
    //app_id
    public static final String APP_ID = "";

}
