/*
 * Holds the shared state and helpers for one viewer page showing a phone image list entry.
 * Subclasses supply the view, playback control and toolbar listeners. This base reads the entry's
 * paths and encryption settings and performs sharing. Subclasses set context and
 * phoneImageListData, the host fragment adds getView() to its layout, and it then drives show,
 * pause, stop and onDestroy. The encryption and path getters swallow any exception, so a missing
 * entry or missing encryption record yields 0 or an empty string instead of a crash.
 */
package com.welvitor.homecare.imageView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.entity.sechost.ShareUrl;
import com.welvitor.homecare.share.ShareEntity;
import com.welvitor.homecare.umeng.UMShareAgent;
import com.welvitor.homecare.umeng.UMShareData;
import com.welvitor.homecare.utils.ToastUtil;

import lib.zte.homecare.entity.DevData.Camera.Camera;

import uk.co.senab.photoview.PhotoViewAttacher;

public abstract class ImageBase {

    public ImageView imageView;

    public TipDialog tip;
    /**
     * Bitmap that the save and share listeners in LocalImageBase pass on; null until a subclass
     * assigns it.
     */
    public Bitmap localPicBM;
    public Activity context;
    public PhoneImageListData phoneImageListData;

    /**
     * Only the non-local share path reads this; while it is null that path gives up and returns
     * false.
     */
    public ShareUrl uploadUrl;

    public abstract int getID();

    public abstract View getView();

    /**
     * Receives the callback for photo clicks; the fragment passes itself from onResume.
     */
    public abstract void show(PhotoViewAttacher.PhotoViewAttacherInterface photoViewAttacherInterface);
    
    public abstract void stop();
    
    public abstract void resume();
    
    public abstract void pause();

    public abstract View.OnClickListener getDownListener();

    public abstract View.OnClickListener getDeleteListener();

    public abstract View.OnClickListener getShareListener();

    public abstract View.OnClickListener getCancelListener();

    public abstract boolean isPlaying();


    /**
     * A null entry or null encryption record throws here; the exception is printed only when
     * LogSwitch.isLogOn, and the result falls back to 0. The other key and path getters follow the
     * same pattern, returning an empty string on failure.
     */
    public int getImageEncryMethod(){
        try{
            return phoneImageListData.getEmcImageEncrypt().getImage_encryptmethod();
        }catch (Exception e){
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public String getImgageEncryKey(){
        try{
            return phoneImageListData.getEmcImageEncrypt().getImage_mediakey();
        }catch (Exception e){
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public int getVideoEncryMethod(){
        try{
            return phoneImageListData.getEmcVideoEncrypt().getVideo_encryptmethod();
        }catch (Exception e){
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public String getVideoEncryKey(){
        try{
            return phoneImageListData.getEmcVideoEncrypt().getVideo_mediakey();
        }catch (Exception e){
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Thumbnail settings are read through image-style accessors on the thumbnail record.
     */
    public int getThumbEncryMethod(){
        try{
            return phoneImageListData.getEmcThumbEncrypt().getImage_encryptmethod();
        }catch (Exception e){
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public String getThumbEncryKey(){
        try{
            return phoneImageListData.getEmcThumbEncrypt().getImage_mediakey();
        }catch (Exception e){
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return "";
    }


    public String getImagePath() {
        try{
            return phoneImageListData.getImagePath();
        }catch (Exception e){
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public String getVideoPath(){
        try{
            return phoneImageListData.getVideoPath();
        }catch (Exception e){
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Returns false when the entity is null, when a non-local share has no upload URL, or when the
     * activity is finishing. Otherwise it queues the share data and shows the share panel at the
     * bottom of the window. A local share carries only the entity and a fixed title; a remote one
     * adds the two tip texts and both the origin and short URLs of uploadUrl.
     */
    public boolean umengShare(ShareEntity shareEntity, boolean isLocal) {
        if (shareEntity == null) {
            ToastUtil.makeText(R.string.share_fail, Toast.LENGTH_SHORT);
            return false;
        }
        UMShareAgent shareAgent = UMShareAgent.getInstance(context);
        if (isLocal) {
            shareAgent.oneKeyShare(new UMShareData(shareEntity, "示例家园"));
        } else {
            // Checked before getUploadUrl is called, so this path never creates an empty ShareUrl.
            if (uploadUrl == null) {
                return false;
            }
            UMShareData umShareData = new UMShareData(shareEntity,
                    context.getString(R.string.share_video_tips),
                    context.getString(R.string.share_video_content_tip),
                    getUploadUrl().getOriginUrl(), getUploadUrl().getShortUrl());
            shareAgent.oneKeyShare(umShareData);
        }
        // If the activity has no window the panel is not shown, yet true is still returned.
        Window window = context.getWindow();
        if (null != window) {
            if(context.isFinishing()) {
                return false;
            }
            shareAgent.showAtLocation(window.getDecorView(), Gravity.BOTTOM, 0, 0);
        }
        return true;
    }

    public void setUploadUrl(ShareUrl shareUrl) {
        uploadUrl = shareUrl;
    }

    /**
     * Lazily creates an empty ShareUrl, so callers never receive null from here.
     */
    public ShareUrl getUploadUrl() {
        if (uploadUrl == null) {
            uploadUrl = new ShareUrl();
        }
        return uploadUrl;
    }

    /**
     * Empty hook; the fragment calls it from releaseVideo right after stop.
     */
    public void onDestroy() {

    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Falls back in order: the entry's own oid if non-empty, then the camera's oid, then the emid.
     * A camera lookup that throws is logged and skipped, and the emid is used. A non-null camera's
     * oid is returned even when empty.
     */
    public String getOid() {
        if (!TextUtils.isEmpty(phoneImageListData.getOid())) {
            return phoneImageListData.getOid();
        }
        try {
            Camera mCamera = phoneImageListData.getCamera();
            if (null != mCamera)
                return mCamera.getOid();
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return phoneImageListData.getEmid();
    }


}
