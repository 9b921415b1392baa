/*
 * Base for pages that show a still picture: it inflates the image layout, attaches
 * PhotoViewAttacher zoom handling, and offers save-to-gallery and share actions on localPicBM. Its
 * playback methods do nothing, isPlaying is always false, and it offers no delete or cancel
 * listener. Saving first asks for storage permission. It then writes the bitmap into DCIM/Camera
 * under a name taken from the image path and asks the media scanner to index it.
 */
package com.welvitor.homecare.imageView;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.share.ShareEntity;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.permission.PERMISSION_STATE;
import com.welvitor.homecare.utils.permission.RxListener;
import com.welvitor.homecare.utils.permission.RxPermissionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import uk.co.senab.photoview.PhotoViewAttacher;

public abstract class LocalImageBase extends ImageBase{

    /**
     * Subclasses must call this so the shared context and entry used by every base helper are set.
     */
    public LocalImageBase(Activity context, PhoneImageListData phoneImageListData) {
        this.context = context;
        this.phoneImageListData = phoneImageListData;
    }
    /**
     * Created by getView; null until then.
     */
    public PhotoViewAttacher mAttacher;

    /**
     * Does nothing until getView has created the attacher.
     */
    public void attacherReflash(){
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public View.OnClickListener getDownListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests both read and write storage access; only PERMISSION_OK saves, and any
                // other result does nothing.
                RxPermissionUtil.getPermission(context, context.getString(R.string.zhc_write_title), context.getString(R.string.cancel),
                        context.getString(R.string.zhc_permission_set), new RxListener() {
                    @Override
                    public void onResult(PERMISSION_STATE permission_state) {
                        if (PERMISSION_STATE.PERMISSION_OK == permission_state) {
                            // localPicBM is read when the permission result arrives, not when the
                            // button was tapped.
                            saveImage(localPicBM);
                        }
                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        };
    }

    @Override
    public View.OnClickListener getDeleteListener() {
        return null;
    }

    @Override
    public View.OnClickListener getShareListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null localPicBM still builds an entity, because umengShare rejects only a null
                // entity.
                ShareEntity shareEntity = new ShareEntity(localPicBM);
                umengShare(shareEntity, true);
            }
        };
    }

    @Override
    public View.OnClickListener getCancelListener() {
        return null;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }
    public void stop(){

    }
    public int getID() {
        return R.layout.image_view;
    }

    public View getView() {
        // Each call inflates a new view and replaces both imageView and mAttacher.
        View view = View.inflate(context,getID(), null);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        mAttacher  =  new PhotoViewAttacher(imageView);
        return view;
    }
    


    /**
     * Broadcasting the scan request lets the gallery list the new file.
     */
    private void scanMediaFile(final String filePath) {
        Intent intent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(intent);
    }

    /**
     * The name ends after ".jpg" or ".png", or at the end of the path if it has neither. The 4
     * added to toIndex covers that extension.
     * Example: "/a/b/pic.jpg" has its last separator at 4 and ".jpg" at 8, so substring(5, 12)
     * gives "pic.jpg".
     */
    private String extractFileName(final String s) {
        // With no separator this is -1, so the name starts at index 0.
        final int fromIndex = s.lastIndexOf(File.separatorChar);
        int toIndex = s.indexOf(".jpg");
        if (toIndex < 0) {
            toIndex = s.indexOf(".png");
        }
        return s.substring(fromIndex + 1, toIndex < 0 ? s.length() : toIndex + 4);
    }

    /**
     * save image
     *
     * @param bitmap
     */
    public void saveImage(final Bitmap bitmap) {
        // A missing bitmap is reported with a toast and nothing is written.
        if (bitmap == null) {
            ToastUtil.makeText(R.string.phome_save_error, Toast.LENGTH_SHORT).show();
            return;
        }
        final String fileName = extractFileName(getImagePath());
        // Save image to gallery
        final File picDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getAbsolutePath()
                + File.separator + "Camera");
        // If the folder cannot be created, the save stops with an error toast.
        if (!picDir.exists()) {
            if (picDir.mkdirs()) {
            } else {
                ToastUtil.makeText(R.string.phome_save_error, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // A file with the same name is overwritten by the stream below.
        File file = new File(picDir, fileName);
        String fileAbsPath = file.getAbsolutePath();
        try {
            final OutputStream os = new FileOutputStream(file);
            // Always JPEG at quality 100, whatever extension the file name carries.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.close();
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            ToastUtil.makeText(R.string.phome_save_error, Toast.LENGTH_SHORT);
            return;
        }
        // The scan and the success toast happen only after the stream closed without error.
        scanMediaFile(fileAbsPath);
        ToastUtil.makeText(R.string.phome_save_succ, Toast.LENGTH_SHORT).show();
    }
}
