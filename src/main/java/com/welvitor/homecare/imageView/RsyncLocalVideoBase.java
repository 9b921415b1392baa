/*
 * Presents a video kept on a sync device in the image viewer, with a thumbnail from the image
 * path, playback over HTTP relay, removal on the device and a queued download to the phone;
 * sharing is off. The constructor copies the video path into the video stream. The download
 * listener then uses that stream to spot a video already downloaded, and as the stream of a new
 * download. Thumbnails come from Glide into bitmapTarget, which keeps the loaded bitmap in
 * localPicBM so later show calls skip the load.
 */
package com.welvitor.homecare.imageView;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.download.VideoDownloadManager;
import com.welvitor.homecare.entity.PlayMethod;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.permission.PERMISSION_STATE;
import com.welvitor.homecare.utils.permission.RxListener;
import com.welvitor.homecare.utils.permission.RxPermissionUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libijk.VideoDownloadBean;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 类名称：RsyncLocalVideoBase
 * 类描述：用于显示同步机上div的视频
 *
 */
public class RsyncLocalVideoBase extends LocalVideoBase {

    public Activity activity;
    public BaseTarget<Bitmap> bitmapTarget;

    public RsyncLocalVideoBase(Activity activity, PhoneImageListData phoneImageListData) {
        super(activity, phoneImageListData);
        this.activity = activity;
        this.phoneImageListData.setVideoStream(phoneImageListData.getVideoPath());
        bitmapTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // A failed thumbnail load shows the default picture and leaves localPicBM null, so
                // the next show call tries again.
                getImageView().setImageResource(R.drawable.figure_big);
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                localPicBM = resource;
                imageView.setImageBitmap(resource);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        };
    }

    @Override
    public OnClickListener getShareListener() {
        // No share action is offered for this kind of item.
        return null;
    }

    @Override
    public OnClickListener getDeleteListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the device host for this oid to remove the item's file list for its day.
                // The day is the part of the detail time before the first space, with dashes
                // removed, so yyyy-MM-dd HH:mm:ss gives yyyyMMdd. The camera type and firmware
                // version go with the request, so the detail time, the camera and its state must
                // not be null. Nothing on screen changes here.
                HttpAdapterManger.getCameraRequest().setRemoveLocalStor(AppApplication.devHostPresenter.getDevHost(getOid()), phoneImageListData.getDetailTime().split(" ")[0].replace("-", ""), phoneImageListData.getFileList(), phoneImageListData.getCamera().getType(), phoneImageListData.getCamera().getCameraState().getFwversion());
            }
        };
    }

    /**
     * 播放视频
     */
    @Override
    public void playVideo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("URL", phoneImageListData.getVideoPath());
            jsonObject.put("oid", getOid());
            // The player gets the oid and camera together with the HTTP relay method, and the URL
            // is the video path as given.
            jsonObject.put("PlayMethod", PlayMethod.HTTP_RELAY);
            jsonObject.put("camera", phoneImageListData.getCamera());
            jsonObject.put("isHideControl", false);
        } catch (JSONException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        videoPlay.play(jsonObject);
    }

    @Override
    public OnClickListener getDownListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {

                RxPermissionUtil.getPermission(activity,activity.getString(R.string.zhc_write_title), activity.getString(R.string.cancel),activity.getString(R.string.zhc_permission_set), new RxListener() {
                    @Override
                    public void onResult(PERMISSION_STATE state) {
                        if (PERMISSION_STATE.PERMISSION_OK == state) {
                            //如果已经存在本地，提示已存在
                            if (VideoDownloadManager.getInstance().isExist(phoneImageListData.getVideoStream())) {
                                ToastUtil.makeText(context.getString(R.string.video_download_add_tip), Toast.LENGTH_SHORT);
                            } else if (VideoDownloadManager.getInstance().getDownloadingNum() >= 5) {
                                ToastUtil.makeText(context.getString(R.string.video_download_num_limit), Toast.LENGTH_SHORT);
                            } else {
                                VideoDownloadBean downloadBean = new VideoDownloadBean();
                                // The id is the millisecond clock narrowed to int, which keeps
                                // only its low 32 bits, so the id may be negative.
                                downloadBean.setId((int) System.currentTimeMillis());
                                //文件路径拼接好
                                downloadBean.setDownloadUrl(phoneImageListData.getVideoPath());
                                downloadBean.setDuration(phoneImageListData.getVideoDurationTime());
                                // The start time falls back to the detail time when the video has
                                // none, and below, the stream falls back to the path in the same
                                // way.
                                downloadBean.setStartTime(TextUtils.isEmpty(phoneImageListData.getVideoStartTime()) ? phoneImageListData.getDetailTime() : phoneImageListData.getVideoStartTime());
                                downloadBean.setOid(getOid());
                                downloadBean.setStream(TextUtils.isEmpty(phoneImageListData.getVideoStream()) ? phoneImageListData.getVideoPath() : phoneImageListData.getVideoStream());
                                // The saved file is named by a fresh millisecond timestamp plus
                                // .mp4 in the download directory, read apart from the clock value
                                // used for the id.
                                downloadBean.setDownloadFilePath(VideoDownloadManager.downloadDir + System.currentTimeMillis() + ".mp4");
                                downloadBean.setPicFilePath(phoneImageListData.getImagePath());
                                downloadBean.setUserName(AppApplication.UserName);
                                if (phoneImageListData.getCamera() != null) {
                                    // The type is 1 when the camera's storage setting type is "0"
                                    // and 2 otherwise; with no camera, the bean keeps its default
                                    // type.
                                    downloadBean.setType("0".equals(phoneImageListData.getCamera().getStorageSetting().getType()) ? 1 : 2);
                                }
                                VideoDownloadManager.getInstance().download(downloadBean);
                                ToastUtil.makeText(context.getString(R.string.video_download_add_tip), Toast.LENGTH_SHORT);
                            }

                        }
                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        };
    }

    @Override
    public void show(PhotoViewAttacher.PhotoViewAttacherInterface photoViewAttacherInterface) {
        this.photoViewAttacherInterface = photoViewAttacherInterface;
        videoPlayView.setVisibility(View.VISIBLE);
        if (localPicBM == null) {
            // With no image path there is nothing to load, so the default picture is set directly.
            if (TextUtils.isEmpty(getImagePath())) {
                //加载默认图
                getImageView().setImageResource(R.drawable.figure_big);
            } else {
                Glide.with(context).load(getImagePath()).asBitmap().into(bitmapTarget);
            }
        }
    }

}
