/*
 * Handles a video that has already been downloaded to the phone, reusing the PhoneLocalVideoBase
 * behaviour with changed button actions. Cancel stops an in-flight OSS upload and resets the
 * viewer's upload state. Download is disabled by returning null. Delete removes the local file and
 * posts a DelVideoMessage on the default EventBus so subscribers can drop the entry.
 */
package com.welvitor.homecare.imageView;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.utils.eventbus.DelVideoMessage;

import de.greenrobot.event.EventBus;

import java.io.File;

public class DownLoadVideoBase extends PhoneLocalVideoBase{

    public DownLoadVideoBase(Activity context, PhoneImageListData phoneImageListData) {
        super(context, phoneImageListData);
    }

    @Override
    public View.OnClickListener getCancelListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Cancelling only acts when an upload object exists. Any exception from cancel
                    // or the ImageViewer cast is swallowed and logged only when logging is on.
                    if(oss!=null) {
                        oss.cancel();
                        ((ImageViewer)context).refreshUploadState(0, true);
                    }
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    public View.OnClickListener getDownListener() {
        // The clip is already local, so no download action is offered.
        return null;
    }

    @Override
    public View.OnClickListener getDeleteListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String videoPath = getVideoPath();
                // The file is removed only for a non-empty path, and the result of delete() is not
                // checked.
                if(!TextUtils.isEmpty(videoPath)){
                    File file = new File(videoPath);
                    file.delete();
                }
                // The message is posted even when the path is empty or the file was not deleted,
                // so listeners always receive the path.
                EventBus.getDefault().post(new DelVideoMessage(videoPath));

            }
        };
    }
}
