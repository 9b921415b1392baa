/*
 * Shows a single image from the message list, with a delete action sent to the server. show loads
 * the image with Glide only when no bitmap is cached yet. It loads a plain URL when the item's
 * encryption method is 0, and otherwise a Picture that holds a session key derived from the camera
 * and media key. Both paths deliver into one shared target, which stores the bitmap in localPicBM
 * and refreshes the zoom attacher.
 */
package com.welvitor.homecare.imageView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.glideForEncryptPicture.Picture;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.ToastUtil;

import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONArray;

import uk.co.senab.photoview.PhotoViewAttacher;

public class NetLocalImageBase extends LocalImageBase {

    public NetLocalImageBase(Activity context, PhoneImageListData phoneImageListData) {
        super(context, phoneImageListData);
    }

    @Override
    public View.OnClickListener getDeleteListener() {
        // Sends a removal request for this item's emid alone, wrapped in a one-element JSON array.
        // A TipDialog is shown while the request runs and closed on both success and error, each
        // with a toast.
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONArray delJsonArray = new JSONArray();
                final String emid = phoneImageListData.getEmid();
                delJsonArray.put(emid);
                tip = new TipDialog(context, "");
                tip.show();
                String type = String.valueOf(1);
                HttpAdapterManger.getMessageRequest().removeSelEmcList(getOid(), type, emid, delJsonArray, null, 50, new ZResponse("/api/v3/emc/remove-emc",
                        new ResponseListener() {

                            @Override
                            public void onSuccess(String msg, Object obj) {
                                ToastUtil.makeText(R.string.suc_delete_cautions, Toast.LENGTH_SHORT);
                                tip.dismiss();
                            }

                            @Override
                            public void onError(String code, int requestId) {
                                ToastUtil.makeText(R.string.fail_delete_cautions, Toast.LENGTH_SHORT);
                                tip.dismiss();
                            }
                        }));
            }
        };
    }

    /**
     * Shared by both load paths. On success it caches the bitmap, so later show calls skip loading
     * and the video base can share it. On failure it shows the placeholder drawable.
     */
    public BaseTarget<Bitmap> bitmapTarget = new SimpleTarget<Bitmap>() {

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            getImageView().setImageResource(R.drawable.figure_big);
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            localPicBM = resource;
            imageView.setImageBitmap(resource);
            // Refreshes the attacher so zooming matches the new bitmap's size.
            attacherReflash();
        }
    };

    @Override
    public void show(PhotoViewAttacher.PhotoViewAttacherInterface photoViewAttacherInterface) {
        // Set before the cache check, so taps are wired even when the bitmap is already loaded.
        mAttacher.setPhotoViewAttacherInterface(photoViewAttacherInterface);
        if (localPicBM == null) {
            // An empty image path shows the placeholder and starts no request.
            if (TextUtils.isEmpty(getImagePath())) {
                getImageView().setImageResource(R.drawable.figure_big);
            } else {
                // Defaults mean a plain load when the item has no encryption data.
                int encryption = 0;
                String mediaKey = "";
                // Any exception while reading the encryption data keeps whatever values were read
                // so far.
                try {
                    if (phoneImageListData.getEmcImageEncrypt() != null) {
                        encryption = phoneImageListData.getEmcImageEncrypt().getImage_encryptmethod();
                        mediaKey = phoneImageListData.getEmcImageEncrypt().getImage_mediakey();
                    }
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }

                if (encryption == 0) {
                    Glide.with(context).load(getImagePath()).asBitmap().error(R.drawable.figure_big_error).into(bitmapTarget);
                } else {
                    // Wraps the path, the method and the session key derived by CameraUtils from
                    // the camera and media key, so the Glide loader registered for Picture can
                    // decrypt the image.
                    Picture bp = new Picture(getImagePath(), encryption, CameraUtils.getBytesSessionKey(phoneImageListData.getCamera(), mediaKey));
                    Glide.with(context).from(Picture.class).asBitmap().load(bp).error(R.drawable.figure_big_error).into(bitmapTarget);
                }
            }
        }
    }

}
