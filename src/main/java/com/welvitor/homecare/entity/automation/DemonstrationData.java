package com.welvitor.homecare.entity.automation;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One device of the automation demonstration list: its picture and name. getDataList gives the
 * demo devices a scene can act on (camera, router, lock).
 */
public class DemonstrationData {

    public final int img;
    public final String name;

    public DemonstrationData(int img, String name) {
        this.img = img;
        this.name = name;
    }

    public int getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public static List<DemonstrationData> getDataList() {
        List<DemonstrationData> list = new ArrayList<>();
        list.add(new DemonstrationData(R.drawable.app3_camera_hs562, AppApplication.getAppContext().getString(R.string.experiencing_center_camera)));
        list.add(new DemonstrationData(R.drawable.app3_router, AppApplication.getAppContext().getString(R.string.experiencing_center_router)));
        list.add(new DemonstrationData(R.drawable.app3_lock_bright, AppApplication.getAppContext().getString(R.string.experiencing_center_lock)));
        return list;
    }
}
