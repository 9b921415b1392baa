/*
 * Shows event messages as a sticky-header grid of video thumbnails, one header per section value,
 * and tracks which items the user has ticked. getView binds each cell, sets up its tap handling
 * and loads the picture through loadImage, which uses plain Glide loading or a decrypting load
 * depending on the message's image encryption data. In edit mode a tap flips a message's select
 * flag and adds it to or removes it from sectionList; otherwise a tap goes to openImageViewer,
 * which wraps the message in a PhoneImageListData and starts ImageViewer. Callers fill videoList
 * through getVideoList, set oid before binding, and call setIsEdit before the grid is redrawn.
 */
package com.welvitor.homecare.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.glideForEncryptPicture.Picture;
import com.welvitor.homecare.utils.CameraUtils;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.emc.EMCImageEncrypt;
import lib.zte.homecare.entity.emc.EMCVideoEncrypt;
import lib.zte.homecare.entity.emc.EventMessage;

/**
 * App交互信息的视频
 */
public class InteractiveVideoAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    /**
     * Backing data for the grid; adapter positions index straight into it, so a caller that
     * changes it must call notifyDataSetChanged.
     */
    public final ArrayList<EventMessage> videoList = new ArrayList<EventMessage>();
    /**
     * Messages ticked in edit mode, in the order they were ticked; only the two click handlers in
     * getView change it.
     */
    public final ArrayList<EventMessage> sectionList = new ArrayList<EventMessage>();
    public final LayoutInflater inflater;
    public final Context context;
    /**
     * Passed to devHostPresenter.getDevHost for decryption keys, to CameraUtils for header dates
     * and to ImageViewer; it stays null until setOid is called.
     */
    public String oid;
    /**
     * When true, each cell shows its checkbox overlay and taps select instead of opening the
     * viewer; it is read on every bind and on every click.
     */
    public boolean edit;

    public InteractiveVideoAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return videoList.size();
    }

    @Override
    public Object getItem(int position) {
        return videoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Child views are looked up only for a new cell; a recycled cell reuses the holder kept in
        // its tag, so each field bound below must be reset for the new message.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_interactive_video, parent, false);
            viewHolder.mImageView = convertView.findViewById(R.id.item_interactive_video_img);
            viewHolder.mPlayImageView = convertView.findViewById(R.id.item_interactive_video_play_img);
            viewHolder.mIsReadImageView = convertView.findViewById(R.id.unread_tag);
            viewHolder.mRelative = convertView.findViewById(R.id.item_interactive_video_edit_layout);
            viewHolder.mCheckBox = convertView.findViewById(R.id.item_interactive_video_cb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final EventMessage message = videoList.get(position);
        if (edit) {
            viewHolder.mRelative.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mRelative.setVisibility(View.GONE);
        }
        // The tick comes from the message's own select flag, so a recycled cell never keeps the
        // previous message's tick.
        viewHolder.mCheckBox.setChecked(message.isSelect());
        // A new listener is attached on every bind so that it captures this message rather than
        // the one the recycled cell showed before.
        viewHolder.mRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the box first, then copies its new state into the message and mirrors it
                // in sectionList; e.g. an unticked item becomes ticked, is flagged selected and
                // appended, and a second tap removes its first occurrence again.
                viewHolder.mCheckBox.setChecked(!viewHolder.mCheckBox.isChecked());
                message.setIsSelect(viewHolder.mCheckBox.isChecked());
                if (viewHolder.mCheckBox.isChecked()) {
                    sectionList.add(message);
                } else {
                    sectionList.remove(message);
                }
            }
        });
        viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // edit is read when the tap happens, so switching mode changes tap behaviour even
                // before the grid is redrawn.
                if (edit) {
                    viewHolder.mCheckBox.setChecked(!viewHolder.mCheckBox.isChecked());
                    message.setIsSelect(viewHolder.mCheckBox.isChecked());
                    if (viewHolder.mCheckBox.isChecked()) {
                        sectionList.add(message);
                    } else {
                        sectionList.remove(message);
                    }
                } else {
                    openImageViewer(message);
                }
            }
        });
        loadImage(viewHolder.mImageView, message);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Consecutive items with the same section value share one sticky header, so videoList must
        // keep each section's items next to each other.
        return videoList.get(position).getSection();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent, boolean selected) {
        final int section = videoList.get(position).getSection();
        HeaderViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.phone_image_header, null, false);
            viewHolder.mTextView = convertView.findViewById(R.id.header);
            viewHolder.mTimeView = convertView.findViewById(R.id.timePic);
            viewHolder.section = section;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HeaderViewHolder) convertView.getTag();
        }
        // Formats the creation time as a year-month-day date for oid; if that gives an empty
        // string, the message's own head date is shown instead.
        String text = CameraUtils.getAssignTimezoneDate(oid, videoList.get(position).getCtime(), "yyyy-MM-dd");
        viewHolder.mTextView.setText(TextUtils.isEmpty(text) ? videoList.get(position).getHeadDate() : text);
        // The first header and whichever header the grid reports as selected get the blue dot; all
        // others get grey.
        if (selected || position == 0) {
            viewHolder.mTimeView.setImageResource(R.drawable.dot_blue);
        } else {
            viewHolder.mTimeView.setImageResource(R.drawable.dot_gray);
        }
        return convertView;
    }

    /**
     * The single entry reaches ImageViewer through its static addData rather than through the
     * intent, which is why the index extra is always 0.
     */
    private void openImageViewer(EventMessage data) {
        PhoneImageListData detailData = new PhoneImageListData();
        detailData.setOid(oid);
        EMCImageEncrypt image = data.getEMCImageEncrypt();
        // Messages without encryption wrappers get plain ones built from their bare image and
        // video URLs, so ImageViewer always receives non-null wrappers.
        if (image == null) {
            image = new EMCImageEncrypt();
            image.setImageurl(data.getImageUrl());
        }
        detailData.setImagePath(image.getImageurl());
        detailData.setEmcImageEncrypt(image);
        EMCVideoEncrypt video = data.getEmcVideoEncrypt();
        if (video == null) {
            video = new EMCVideoEncrypt();
            video.setVideo(data.getVideoUrl());
        }
        detailData.setVideoPath(video.getVideo());
        detailData.setEmcVideoEncrypt(video);
        detailData.setRestype(10);

        detailData.setDetailTime(data.getTitle());

        Intent intent = new Intent(context, ImageViewer.class);
        intent.putExtra("oid", oid);
        intent.putExtra("index", 0);
        ArrayList list = new ArrayList<>();
        list.add(detailData);
        ImageViewer.addData(new ArrayList<>(list));
        context.startActivity(intent);
    }

    /**
     * 加载图片
     */
    private void loadImage(ImageView imageView, EventMessage data) {
        // Without an image URL no load is started and the view is cleared.
        EMCImageEncrypt encryptImage = data.getEMCImageEncrypt();
        if (encryptImage == null || TextUtils.isEmpty(encryptImage.getImageurl())) {
            Glide.clear(imageView);
            imageView.setImageDrawable(null);
            return;
        }
        // A nonzero method marks an encrypted image; zero sends the URL straight to Glide as an
        // ordinary image.
        if (encryptImage.getImage_encryptmethod() != 0) {
            String sessionKey = encryptImage.getImage_mediakey();
            //有加密keyId
            DevHost host = AppApplication.devHostPresenter.getDevHost(oid);
            // If no device host exists for oid, no load is started and the view is cleared.
            if (host != null) {
                // The host's user data must be a Camera, since it is cast without a check.
                Camera camera = (Camera) host.getResideUserData();
                // Key bytes are derived from the host's camera and the image's media key; Glide is
                // then given a Picture carrying URL, method and key instead of a bare URL.
                byte[] decryptKey = CameraUtils.getBytesSessionKey(camera, sessionKey);
                Glide.with(context).from(Picture.class).load(new Picture(encryptImage.getImageurl(), encryptImage.getImage_encryptmethod(), decryptKey)).error(R.drawable.figure_big).into(imageView);
            } else {
                Glide.clear(imageView);
                imageView.setImageDrawable(null);
            }
        } else {
            // Both loading branches show figure_big if the load fails.
            Glide.with(context).load(encryptImage.getImageurl()).error(R.drawable.figure_big).into(imageView);
        }
    }

    public void setIsEdit(boolean edit) {
        this.edit = edit;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    /**
     * Returns the live list, not a copy; edits made through it show up after notifyDataSetChanged.
     */
    public ArrayList<EventMessage> getVideoList() {
        return videoList;
    }

    public static class HeaderViewHolder {
        public int section;
        public TextView mTextView;
        public ImageView mTimeView;
    }

    public static class ViewHolder {
        public ImageView mImageView;
        public ImageView mPlayImageView;
        public ImageView mIsReadImageView;

        public RelativeLayout mRelative;
        public CheckBox mCheckBox;
    }

    /**
     * Returns the live selection list, so the caller also sees ticks made after this call.
     */
    public ArrayList<EventMessage> getmSectionList() {
        return sectionList;
    }
}
