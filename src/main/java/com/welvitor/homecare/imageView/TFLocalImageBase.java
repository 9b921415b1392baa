/*
 * Shows a still image from its image path in a zoomable view. show starts a Glide load only while
 * no bitmap is held and the path is set. target then keeps the result in localPicBM, puts it on
 * the view and refreshes the attacher.
 */
package com.welvitor.homecare.imageView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.PhoneImageListData;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 类名称：TFLocalImageBase
 *
 */
public class TFLocalImageBase extends LocalImageBase {
    public BaseTarget<Bitmap> target = new SimpleTarget<Bitmap>() {

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            localPicBM = resource;
            imageView.setImageBitmap(resource);
            attacherReflash();
        }
    };
    public TFLocalImageBase(Activity activity, PhoneImageListData phoneImageListData) {
        super(activity, phoneImageListData);
    }

    @Override
    public void show(PhotoViewAttacher.PhotoViewAttacherInterface pvai) {
        this.mAttacher.setPhotoViewAttacherInterface(pvai);
        if (localPicBM == null) {
            if (TextUtils.isEmpty(getImagePath())) {
                getImageView().setImageResource(R.drawable.figure_big);
            } else {
                // A new attacher is made for the view and given the interface again, because the
                // interface set above belongs to the old attacher.
                this.mAttacher = new PhotoViewAttacher(this.imageView);
                this.mAttacher.setPhotoViewAttacherInterface(pvai);
                //加载图片
                Glide.with(context).load(getImagePath()).asBitmap().into(target);

            }
        }
    }


}
