/*
 * Picks the viewer page implementation for a list entry from its resource type code and binds it
 * to the activity and entry. Codes 0 to 11 each map to one implementation, and some share a class:
 * 4 and 8 both give NetLocalVideoBase, and 5 and 7 both give NetLocalImageBase. A null activity or
 * entry throws NullPointerException before any code is read.
 */
package com.welvitor.homecare.imageView;

import android.app.Activity;

import com.welvitor.homecare.entity.PhoneImageListData;

public class ImageBaseFactory {

    public static ImageBase createImage(Activity context, PhoneImageListData phoneImageListData){
        if(context == null || phoneImageListData == null){
            throw new NullPointerException("参数不能为空");
        }
        if(phoneImageListData.getRestype() == 0){
            return new PhoneLocalImageBase(context, phoneImageListData);
        }
        if(phoneImageListData.getRestype() == 1){
            return new PhoneLocalVideoBase(context, phoneImageListData);
        }
        if(phoneImageListData.getRestype() == 2){
            return new TFLocalImageBase(context,phoneImageListData);
        }
        if(phoneImageListData.getRestype() == 3){
            return new TFLocalVideoBase(context,phoneImageListData);
        }
        if(phoneImageListData.getRestype() == 4){
                return new NetLocalVideoBase(context,phoneImageListData);
        }
        if(phoneImageListData.getRestype() == 5){
            return new NetLocalImageBase(context,phoneImageListData);
        }

        if(phoneImageListData.getRestype() == 6){
            return new RsyncLocalVideoBase(context,phoneImageListData);
        }
        if(phoneImageListData.getRestype() == 7){
            return new NetLocalImageBase(context,phoneImageListData);
        }
        if(phoneImageListData.getRestype() == 8){
            return new NetLocalVideoBase(context,phoneImageListData);
        }
        if(phoneImageListData.getRestype() == 9){
            return new CloudLocalVideoBase(context,phoneImageListData);
        }

        if(phoneImageListData.getRestype() == 10){
            return new HellowVideoBase(context,phoneImageListData);
        }
        if(11 ==  phoneImageListData.getRestype()){
            return new DownLoadVideoBase(context,phoneImageListData);
        }

        // Any other code, e.g. 12 or -1, reaches here and gets the same phone image page as code
        // 0.
        return  new PhoneLocalImageBase(context, phoneImageListData);
    }

}
