/*
 * Presents a video at a plain path in the viewer with a Glide thumbnail and playback; sharing and
 * downloading are turned off by returning null listeners. The thumbnail loads only while
 * localPicBM is empty. The default picture is used when there is no image path or the load fails.
 */
package com.welvitor.homecare.imageView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.peltelin.LogSwitch;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.PhoneImageListData;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 类名称：TFLocalVideoBase
 * 类描述：本地视频播放
 *
 */
public class TFLocalVideoBase extends LocalVideoBase {
    public BaseTarget<Bitmap> target = new SimpleTarget<Bitmap>() {


        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            // On failure localPicBM stays null, so the next show call tries the load again.
            getImageView().setImageResource(R.drawable.figure_big);
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            localPicBM = resource;
            imageView.setImageBitmap(resource);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    };


    @Override
    public OnClickListener getShareListener() {
        return null;
    }

    @Override
    public OnClickListener getDownListener() {
        return null;
    }

    public TFLocalVideoBase(Activity activity, PhoneImageListData phoneImageListData) {
        super(activity, phoneImageListData);
    }

    /**
     * 播放视频
     */
    @Override
    public void playVideo() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only the URL and the control flag are passed. Unlike the phone video there is no
            // isLocal flag, and the path goes to the player as given.
            jsonObject.put("URL", phoneImageListData.getVideoPath());
            jsonObject.put("isHideControl", false);
        } catch (JSONException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        videoPlay.play(jsonObject);
    }

    @Override
    public void show(PhotoViewAttacher.PhotoViewAttacherInterface photoViewAttacherInterface) {
        this.photoViewAttacherInterface = photoViewAttacherInterface;
        videoPlayView.setVisibility(View.VISIBLE);
        // A bitmap already in localPicBM is reused, so a repeated show only makes the play overlay
        // visible again.
        if (localPicBM == null) {
            if (TextUtils.isEmpty(getImagePath())) {
                //加载默认图
                getImageView().setImageResource(R.drawable.figure_big);
            } else {
                Glide.with(context).load(getImagePath()).asBitmap().into(target);
            }
        }
    }

}
