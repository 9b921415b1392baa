/*
 * Presents a video file stored on the phone in the image viewer, with its preview, playback,
 * deletion, saving to the gallery and sharing. The constructor points the video path at the item's
 * image path, and most actions read the file through that video path. Sharing runs as a chain of
 * uploads through one OSSDataObject: a JPEG cover first, then the mp4. The fileType field tells
 * the shared callbacks which upload is running. The cover's URL is held as the origin URL between
 * the two uploads, and then it is joined with the video's URL into the share link.
 */
package com.welvitor.homecare.imageView;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.data.OSSDataObject;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.utils.CoverityUtil;
import com.welvitor.homecare.utils.FileUtils;
import com.welvitor.homecare.utils.ImageUtils;
import com.welvitor.homecare.utils.NativeImageLoader;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.eventbus.DelVideoMessage;
import com.welvitor.homecare.utils.permission.PERMISSION_STATE;
import com.welvitor.homecare.utils.permission.RxListener;
import com.welvitor.homecare.utils.permission.RxPermissionUtil;

import de.greenrobot.event.EventBus;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FilePermission;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libijk.IJKUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 类名称：PhoneLocalVideoBase
 * 类描述：本地视频播放
 *
 */
public class PhoneLocalVideoBase extends LocalVideoBase {
    public Activity activity;
    /**
     * Type of the upload in progress, "jpeg" or "mp4". It is set before each uploadFile call and
     * read by the upload callbacks, so progress is shown only for the video.
     */
    public String fileType;

    public PhoneLocalVideoBase(Activity activity, PhoneImageListData phoneImageListData) {
        super(activity, phoneImageListData);
        this.activity = activity;
        // The video is the file at the image path, so the video path is set to it, and playback,
        // saving and the preview read it from there.
        this.phoneImageListData.setVideoPath(phoneImageListData.getImagePath());
    }

    @Override
    public OnClickListener getCancelListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Acts only once getShareUrl has created an upload. After cancelling, the
                    // viewer gets refreshUploadState(0, true). Any exception, such as a context
                    // that is not an ImageViewer, is swallowed and printed only when logging is
                    // on.
                    if (oss != null) {
                        oss.cancel();
                        ((ImageViewer) context).refreshUploadState(0, true);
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
    public OnClickListener getDeleteListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                String videoPath = getVideoPath();
                // An empty path skips the file removal, but the DelVideoMessage is still posted
                // with that path. The result of delete is not checked, so the message goes out
                // either way.
                if (!TextUtils.isEmpty(videoPath)) {
                    File file = new File(videoPath);
                    CoverityUtil.checkPermission(new FilePermission(file.getName(),"delete"));
                    file.delete();
                }
                EventBus.getDefault().post(new DelVideoMessage(videoPath));
            }
        };
    }

    @Override
    public OnClickListener getDownListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for read and write storage access first. Only PERMISSION_OK copies the
                // video into the gallery; any other state does nothing.
                RxPermissionUtil.getPermission(activity, activity.getString(R.string.zhc_write_title), activity.getString(R.string.cancel), activity.getString(R.string.zhc_permission_set), new RxListener() {
                    @Override
                    public void onResult(PERMISSION_STATE state) {
                        if (PERMISSION_STATE.PERMISSION_OK == state) {
                            FileUtils.saveToGallery(context, phoneImageListData.getVideoPath());
                        }
                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        };
    }

    /**
     * Builds a share link in two uploads under the item's oid: a JPEG cover, then the video. Each
     * success callback starts the next step, and the second one turns both URLs into the link.
     */
    @Override
    public void getShareUrl() {
        //上传视频到oss变成视频的url
        final String oid = getOid();
        oss = new OSSDataObject(context, new OSSDataObject.UploadStateListener() {
            @Override
            public void success(String url) {
                // An empty origin URL means this success belongs to the cover. Its URL is kept as
                // the origin URL, and the video upload starts on the same oss object.
                if (TextUtils.isEmpty(getUploadUrl().getOriginUrl())) {
                    getUploadUrl().setOriginUrl(url);
                    fileType = "mp4";
                    oss.uploadFile(oid, "mp4", phoneImageListData.getVideoPath());
                } else {
                    ((ImageViewer) context).refreshUploadState(0, true);
                    tip.show();
                    try {
                        // Second success: the link is the server's vshareurl with addr set to the
                        // video URL and pic set to the cover URL, both URL-encoded in UTF-8, so a
                        // value "a/b c" becomes "a%2Fb+c". The origin URL is then overwritten with
                        // this link before it is shortened.
                        String vShareUrl = AppApplication.getServerInfo().getVshareurl() + "?addr=" + URLEncoder.encode(url, "UTF-8") + "&pic=" + URLEncoder.encode(getUploadUrl().getOriginUrl(), "UTF-8");
                        getUploadUrl().setOriginUrl(vShareUrl);
                        new GetShortUrl().execute(vShareUrl);
                    } catch (Exception e) {
                        // A failed encoding or missing server info ends the share with the dialog
                        // closed and a failure toast.
                        if (tip != null) {
                            tip.dismiss();
                        }
                        ToastUtil.makeText(R.string.share_fail, Toast.LENGTH_SHORT);
                    }
                }

            }

            @Override
            public void fail(String url) {
                // A failure in either upload closes the dialog, resets the viewer's upload state
                // and shows the failure toast; no retry is made.
                if (tip != null) {
                    tip.dismiss();
                }
                ((ImageViewer) context).refreshUploadState(0, true);
                ToastUtil.makeText(R.string.share_fail, Toast.LENGTH_SHORT);
            }

            @Override
            public void progress(int progress) {
                // Cover progress is ignored. Once the video is uploading, the waiting dialog is
                // closed and each progress value goes to the viewer's upload state.
                if ("mp4".equals(fileType)) {
                    if (tip != null) {
                        tip.dismiss();
                    }
                    ((ImageViewer) context).refreshUploadState(progress, false);
                }
            }
        });
        tip = new TipDialog(context, "");
        tip.setCancelListener(cancelListener);
        tip.show();


        // With no cover file yet, one is saved under the oid and, if that succeeds, uploaded as
        // the JPEG step. If saving fails, the share ends at once.
        if (TextUtils.isEmpty(uploadImagePath)) {
            if (saveMyBitmap(oid)) {
                fileType = "jpeg";
                oss.uploadFile(oid, fileType, uploadImagePath);
            } else {
                tip.dismiss();
                ToastUtil.makeText(R.string.share_fail, Toast.LENGTH_SHORT);
            }
        } else if (TextUtils.isEmpty(getUploadUrl().getOriginUrl())) {
            // A cover path already exists but its upload did not finish, so the existing cover is
            // uploaded as JPEG first.
            fileType = "jpeg";
            oss.uploadFile(oid, fileType, uploadImagePath);
        } else {
            // The cover's URL is already kept as the origin URL, so the item's file is uploaded
            // directly as mp4.
            fileType = "mp4";
            oss.uploadFile(oid, fileType, phoneImageListData.getImagePath());
        }
    }

    /**
     * 播放视频
     */
    @Override
    public void playVideo() {
        Uri uri = Uri.fromFile(new File(phoneImageListData.getVideoPath()));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("URL", uri.toString());
            jsonObject.put("isHideControl", false);
            jsonObject.put("isLocal", true);
        } catch (JSONException e) {
            // A JSONException is only logged, and play still runs with the keys put so far.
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
        // A preview already held in localPicBM is kept, so a repeated show call only makes the
        // play overlay visible again.
        if (localPicBM == null) {
            final String videoPath = phoneImageListData.getVideoPath();

            // The bitmap is built on the io thread. The order is: memory cache, then the decoded
            // video-stream file, then the video's first frame.
            Flowable.just(videoPath).observeOn(Schedulers.io()).map(new Function<String, Bitmap>() {
                @Override
                public Bitmap apply(@NonNull String s) throws Exception {
                    // The memory cache is keyed by the video path, the same key the result is
                    // stored under below.
                    Bitmap bmp = NativeImageLoader.getInstance().getBitmapFromMemCache(s);
                    if (bmp == null){
                        String vStream = phoneImageListData.getVideoStream();
                        // The stream file is used only if it exists and decodes; a null decode
                        // falls through to the first-frame path.
                        if (!TextUtils.isEmpty(vStream) && new File(vStream).exists()){
                            bmp = BitmapFactory.decodeFile(vStream);
                            if (bmp != null){
                                return bmp;
                            }
                        }
                        try {
                            // The video's first frame at 800x450 ARGB_8888, i.e. 800*450*4 =
                            // 1,440,000 bytes, or a blank 800x450 when no frame can be read.
                            // OutOfMemoryError leaves bmp null.
                            Bitmap bitmap = Bitmap.createBitmap(800,450, Bitmap.Config.ARGB_8888);
                            Bitmap frame = ImageUtils.createVideoThumbnail(s);
                            if (frame != null) {
                                bitmap = Bitmap.createScaledBitmap(frame, 800, 450, true);
                            }
                            bmp = ImageUtils.getRoundCornerBitmap(IJKUtils.cropBorders(bitmap, 800, 450), 0);
                        }catch (OutOfMemoryError e){
                            // no preview; the error image is shown instead
                        }

                    }
                    return bmp;
                }

            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
                @Override
                public void accept(@NonNull Bitmap bmp) throws Exception {
                    try {
                        if (bmp != null) {
                            imageView.setImageBitmap(bmp);
                        } else {
                            imageView.setImageResource(R.drawable.figure_big_error);
                        }
                        // The preview is kept both on this object and in the shared memory cache,
                        // so later views of the same path find it there.
                        localPicBM = bmp;
                        NativeImageLoader.getInstance().addBitmapToMemoryCache(videoPath, bmp);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }catch (Exception e){
                        if (LogSwitch.isLogOn){
                            e.printStackTrace();
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Exception {
                    // No preview could be made (a null bitmap): the error image, as above.
                    imageView.setImageResource(R.drawable.figure_big_error);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            });
        }
    }

}
