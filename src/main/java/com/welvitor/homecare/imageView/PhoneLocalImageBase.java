/*
 * Shows a photo stored on the phone and deletes it on request. show() decodes the file on an io
 * thread once per instance, then on the main thread sets the bitmap or a placeholder and attaches
 * a new PhotoViewAttacher. Delete removes the file and announces the path over EventBus.
 */
package com.welvitor.homecare.imageView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.utils.CoverityUtil;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.DelVideoMessage;

import de.greenrobot.event.EventBus;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FilePermission;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhoneLocalImageBase extends LocalImageBase {
    public PhoneLocalImageBase(Activity activity, PhoneImageListData phoneImageListData) {
        super(activity, phoneImageListData);
    }

    @Override
    public View.OnClickListener getDeleteListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DelVideoMessage is posted even when the path is empty or file.delete()
                // fails, since its result is not checked, so subscribers always receive the path.
                String imagePath = getImagePath();
                if(!TextUtils.isEmpty(imagePath))
                {
                    File file = new File(imagePath);
                    CoverityUtil.checkPermission(new FilePermission(file.getName(),"delete"));
                    file.delete();
                }
                EventBus.getDefault().post(new DelVideoMessage(imagePath));
            }
        };
    }

    @Override
    public void show(PhotoViewAttacher.PhotoViewAttacherInterface photoViewAttacherInterface) {
        // The interface goes to the existing attacher at once; after decoding, a new attacher
        // replaces it and is given the same interface.
        mAttacher.setPhotoViewAttacherInterface(photoViewAttacherInterface);
        if (localPicBM == null) {
            final String imagePath = phoneImageListData.getImagePath();
            // The emitted value is not used; the map decodes the captured imagePath.
            Flowable.just(phoneImageListData.getImagePath())
                    .observeOn(Schedulers.io())
                    .map(new Function<String, Bitmap>() {
                        @Override
                        public Bitmap apply(@NonNull String s) throws Exception {
                            return Utils.getLoacalBitmap(imagePath,false);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(@NonNull Bitmap bitmap) throws Exception {
                            try {
                                if(bitmap != null)
                                {
                                    imageView.setImageBitmap(bitmap);
                                }else
                                {
                                    imageView.setImageResource(R.drawable.figure_big);
                                }
                                // localPicBM is assigned even when null. For example, if a decode
                                // returns null the placeholder shows, and the next show() tries
                                // decoding again.
                                localPicBM = bitmap;
                                mAttacher = new PhotoViewAttacher(imageView);
                                mAttacher.setPhotoViewAttacherInterface(photoViewAttacherInterface);
                            } catch (Exception e) {
                                if (LogSwitch.isLogOn) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            if (LogSwitch.isLogOn) {
                                throwable.printStackTrace();
                            }
                            // On a decode error only the placeholder is set; localPicBM stays null
                            // and the attacher is not replaced.
                            imageView.setImageResource(R.drawable.figure_big);
                        }
                    });
        }
    }
}
