/*
 * Shows one cloud-stored video clip in the viewer and supplies the actions for its toolbar
 * buttons. The constructor builds a Glide target that loads the thumbnail, decrypting it when the
 * item carries a thumbnail encryption method, and keeps the result in localPicBM. The delete
 * action asks the cloud to drop the clip's stream. The download action gets storage permission,
 * then queues a VideoDownloadBean with VideoDownloadManager, attaching the media keys as JSON when
 * the clip is encrypted. Sharing uploads the m3u8 through OSSDataObject and builds a share link,
 * and is offered only for unencrypted video. Playback passes the video URL, and any decryption
 * key, to videoPlay.
 */
package com.welvitor.homecare.imageView;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartlock.sdk.StringUtil;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.data.OSSDataObject;
import com.welvitor.homecare.download.DownEncryptMode;
import com.welvitor.homecare.download.VideoDownloadManager;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.glideForEncryptPicture.Picture;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.permission.PERMISSION_STATE;
import com.welvitor.homecare.utils.permission.RxListener;
import com.welvitor.homecare.utils.permission.RxPermissionUtil;

import java.net.URLEncoder;

import lib.zte.homecare.entity.emc.EMCVideoEncrypt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libijk.VideoDownloadBean;

import uk.co.senab.photoview.PhotoViewAttacher;

public class CloudLocalVideoBase extends LocalVideoBase {
    /**
     * A second reference to the hosting Activity, apart from the inherited context. The download
     * listener uses it to request permissions and to read its dialog strings.
     */
    public Activity activity;
    public CloudLocalVideoBase(Activity activity, PhoneImageListData phoneImageListData) {
        super(activity,phoneImageListData);
        this.activity = activity;
        // The target is built here, after super() has run, so its callbacks can reach the
        // imageView and localPicBM fields that the superclass set up.
        picTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // A failed thumbnail load, whether plain or encrypted, falls back to the
                // figure_big placeholder.
                getImageView().setImageResource(R.drawable.figure_big);
            }
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                // Caching the bitmap lets later show() calls skip the reload, because show() only
                // starts Glide while localPicBM is null.
                localPicBM = resource;
                imageView.setImageBitmap(resource);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        };
    }

    /**
     * show() loads into this target, and the constructor assigns it before show() can be called.
     */
    public BaseTarget<Bitmap> picTarget;
    @Override
    public View.OnClickListener getDeleteListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cloud delete call takes an array of streams, so this clip's single stream is
                // wrapped in a one-element JSONArray. The request goes to the device host looked
                // up by this item's oid.
                JSONArray array = new JSONArray();
                array.put(phoneImageListData.getVideoStream());
                HttpAdapterManger.getCloudRequest().setDelTsgroups(AppApplication.devHostPresenter.getDevHost(getOid()), array);
            }
        };
    }

    @Override
    public View.OnClickListener getDownListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = CloudLocalVideoBase.this.activity;
                // Both storage permissions are requested together. The work happens only when the
                // result is PERMISSION_OK; any other state leaves the click with no effect here.
                RxPermissionUtil.getPermission(activity, activity.getString(R.string.zhc_write_title), activity.getString(R.string.cancel), activity.getString(R.string.zhc_permission_set), new RxListener() {
                    @Override
                    public void onResult(PERMISSION_STATE permissionState) {
                        if(PERMISSION_STATE.PERMISSION_OK == permissionState){
                            // A clip whose stream is already known to the manager is not queued
                            // again; the user just sees the "added" tip.
                            if(VideoDownloadManager.getInstance().isExist(phoneImageListData.getVideoStream())){
                                ToastUtil.makeText(context.getString(R.string.video_download_add_tip),Toast.LENGTH_SHORT);
                            }else if(VideoDownloadManager.getInstance().getDownloadingNum()>=5){
                                ToastUtil.makeText(context.getString(R.string.video_download_num_limit),Toast.LENGTH_SHORT);
                            }else{
                                VideoDownloadBean downloadBean = new VideoDownloadBean();
                                // The id is taken from the current time in milliseconds, cast to
                                // int.
                                downloadBean.setId((int) System.currentTimeMillis());
                                downloadBean.setDownloadUrl(phoneImageListData.getVideoPath());
                                downloadBean.setDuration(phoneImageListData.getVideoDurationTime());
                                downloadBean.setStartTime(phoneImageListData.getVideoStartTime());
                                downloadBean.setPicUrl(phoneImageListData.getImagePath());
                                downloadBean.setOid(getOid());
                                downloadBean.setStream(phoneImageListData.getVideoStream());
                                // The video and thumbnail names come from separate
                                // currentTimeMillis() calls, so the two names can differ by a
                                // millisecond. For example, the result could be downloadDir +
                                // "1700000000000.mp4" alongside the oid's image directory +
                                // "1700000000001.jpg".
                                downloadBean.setDownloadFilePath(VideoDownloadManager.downloadDir+System.currentTimeMillis()+".mp4");
                                downloadBean.setPicFilePath(AppApplication.fileIO.getImageFileDirectory(getOid())+System.currentTimeMillis()+".jpg");
                                downloadBean.setUserName(AppApplication.UserName);
                                downloadBean.setFps(phoneImageListData.getFps());

                                // Video and thumbnail are handled separately: each gets its method
                                // recorded only when that method is nonzero. Its hex key is
                                // recorded only when the session key can be derived from the
                                // camera.
                                DownEncryptMode downEncryptMode = new DownEncryptMode();
                                if(getVideoEncryMethod() !=0 ){
                                    downEncryptMode.setVedio_encryptmethod(getVideoEncryMethod());
                                    // When getBytesSessionKey returns null, the method is still
                                    // recorded but no media key is stored.
                                    byte []videoEncryptKey = CameraUtils.getBytesSessionKey(phoneImageListData.getCamera(), getVideoEncryKey());
                                    if(videoEncryptKey != null){
                                        String videoReleaseKey = StringUtil.bytes2HexString(videoEncryptKey);
                                        downEncryptMode.setVedio_mediakey(videoReleaseKey);
                                    }
                                }
                                if(getThumbEncryMethod() !=0 ){
                                    downEncryptMode.setImage_encryptmethod(getThumbEncryMethod());

                                    byte []imageEncryptKey = CameraUtils.getBytesSessionKey(phoneImageListData.getCamera(), getThumbEncryKey());
                                    if(imageEncryptKey != null){
                                        String imageReleaseKey = StringUtil.bytes2HexString(imageEncryptKey);
                                        downEncryptMode.setImage_mediakey(imageReleaseKey);
                                    }
                                }


                                // Plain clips carry no encryption JSON at all. When either part is
                                // encrypted, the whole DownEncryptMode, including any unset
                                // fields, is serialised with Gson.
                                if(getVideoEncryMethod() !=0 || getThumbEncryMethod() != 0){
                                    String imgJson = new Gson().toJson(downEncryptMode);
                                    downloadBean.setEncryJsonImageAndVedio(imgJson);
                                }


                                // The queued tip is shown once the bean has been handed to the
                                // manager.
                                VideoDownloadManager.getInstance().download(downloadBean);
                                ToastUtil.makeText(context.getString(R.string.video_download_add_tip),Toast.LENGTH_SHORT);
                            }
                        }
                    }
                } , Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        };
    }

    @Override
    public View.OnClickListener getShareListener() {
        // Encrypted videos get no share action; null is returned in place of the inherited
        // listener.
        if(getVideoEncryMethod() == 0){
            return super.getShareListener();
        }else{
            return null;
        }
    }

    @Override
    public void getShareUrl() {
        // Each callback casts context to ImageViewer, so this object must be hosted by that
        // activity. Failure and success both reset the upload state with (0, true), while progress
        // reports the percentage with false.
        oss = new OSSDataObject(context, new OSSDataObject.UploadStateListener() {
            @Override
            public void fail(String cause) {
                // The tip is null-checked because the listener may fire before the dialog below is
                // assigned.
                if (tip != null) tip.dismiss();
                ((ImageViewer)context).refreshUploadState(0, true);
                ToastUtil.makeText(R.string.share_fail, Toast.LENGTH_SHORT);
            }

            @Override
            public void success(String AESKey) {
                ((ImageViewer)context).refreshUploadState(0, true);
                try {
                    // For example, an AES key "k+1" and an image path "a b/c.jpg" give
                    // vshareurl?addr=k%2B1&pic=a+b%2Fc.jpg, because URLEncoder form-encodes "+",
                    // "/" and spaces. Any exception here, including the encoding, ends in the
                    // share_fail toast.
                    String url = AppApplication.getServerInfo().getVshareurl() + "?"
                            + "addr=" + URLEncoder.encode(AESKey, "UTF-8") + "&"
                            + "pic=" + URLEncoder.encode(phoneImageListData.getImagePath(), "UTF-8");
                    getUploadUrl().setOriginUrl(url);
                    // The full URL is stored as the origin before GetShortUrl is asked to shorten
                    // it.
                    new GetShortUrl().execute(url);
                } catch (Exception e) {
                    if (tip != null) tip.dismiss();
                    ToastUtil.makeText(R.string.share_fail, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void progress(int progress) {
                // The waiting tip is closed on the first progress report, because from then on the
                // viewer's own upload indicator shows progress.
                if (tip != null) tip.dismiss();
                ((ImageViewer)context).refreshUploadState(progress, false);
            }
        });

        // The dialog is created and shown before the upload starts, and its cancel uses the
        // inherited cancelListener.
        tip = new TipDialog(context, "");
        tip.setCancelListener(cancelListener);
        tip.show();

        // The clip's video path and oid are passed with the "m3u8" type, so the upload works on
        // the playlist rather than a single file.
        oss.downloadAndUpload(getVideoPath(), getOid(), "m3u8");
    }

    @Override
    public void playVideo() {
        try {
            JSONObject jsonObject = new JSONObject();
            EMCVideoEncrypt videoEncrypt = phoneImageListData.getEmcVideoEncrypt();
            // The method and media key come from the item's EMCVideoEncrypt. Only a nonzero method
            // makes the player receive a hex session key derived from the camera.
            int videoMethod =  videoEncrypt.getVideo_encryptmethod();
            if(videoMethod !=0 ){
                String videoReleaseKey = CameraUtils.getHexSessionKey(phoneImageListData.getCamera(), videoEncrypt.getVideo_mediakey());
                videoPlay.setEntryKey(videoMethod ,videoReleaseKey);
            }

            // The player takes a JSON object whose "URL" is the encrypted record's video address,
            // with playback controls left visible.
            jsonObject.put("URL", videoEncrypt.getVideo());
            jsonObject.put("isHideControl", false);
            videoPlay.play(jsonObject);
        } catch (JSONException e) {
            // Only JSONException is caught here, and it is logged only when LogSwitch.isLogOn.
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void show(PhotoViewAttacher.PhotoViewAttacherInterface photoViewAttacherInterface) {
        this.photoViewAttacherInterface = photoViewAttacherInterface;
        this.videoPlayView.setVisibility(View.VISIBLE);
        // The thumbnail is fetched only when none is cached. An empty image path goes straight to
        // the placeholder.
        if(localPicBM==null){
            if(TextUtils.isEmpty(getImagePath())){
                getImageView().setImageResource(R.drawable.figure_big);
            }else{
                int ImageMethod = getThumbEncryMethod();
                // A zero thumbnail method loads the image path as a plain bitmap. Otherwise a
                // Picture model carries the path, method and derived key bytes, so Glide's Picture
                // loader can decrypt the image before decoding it.
                if(ImageMethod == 0){
                    Glide
                            .with(context)
                            .load(getImagePath())
                            .asBitmap()
                            .into(picTarget);
                }else{
                    String imageReleaseKey = getThumbEncryKey();
                    byte []imageEncryptKey = CameraUtils.getBytesSessionKey(phoneImageListData.getCamera(),imageReleaseKey);
                    Glide
                            .with(context)
                            .from(Picture.class)
                            .asBitmap()
                            .load(new Picture(getImagePath(),ImageMethod ,imageEncryptKey))
                            .into(picTarget);
                }
            }
        }
    }
}
