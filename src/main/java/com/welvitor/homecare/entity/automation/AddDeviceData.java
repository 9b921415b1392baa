/*
 * Holds one add-device entry: its label, icon resource, target activity, event tag and action
 * string, all set through the constructor.
 */
package com.welvitor.homecare.entity.automation;

/**
 * 添加设备界面数据
 *
 */
public class AddDeviceData {
    /* 添加设备名称*/
    public String name;
    /* 图片资源*/
    public int img;
    /* 跳转的activity*/
    public Class activityClass;
    /* 统计*/
    public String uMengReport;

    /**
     * Sent as the "add" intent extra when AddDeviceAdapter starts the entry's activity.
     */
    public String action;


    public AddDeviceData(String name, int img, Class activityClass,
                         String uMengReport, String action) {
        this.name = name;
        this.img = img;
        setActivityClass(activityClass);
        setuMengReport(uMengReport);
        setAction(action);
    }


    public Class getActivityClass() {
        return activityClass;
    }

    public int getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    /**
     * AddDeviceAdapter also uses this value to route clicks, comparing it against "AddRouter" and
     * "AddLock".
     */
    public String getuMengReport() {
        return uMengReport;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActivityClass(Class actityClass) {
        this.activityClass = actityClass;
    }

    public void setuMengReport(String name) {
        this.uMengReport = name;
    }
}
