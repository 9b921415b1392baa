/*
 * Shows photos and videos stored on the phone in a grid with sticky headers, grouped by each
 * item's section value. getView decodes a small bitmap on the calling thread for photos (restype
 * 0) and starts a ThumbnailCreator task for videos (restype 1). Both paths share
 * NativeImageLoader's memory cache, keyed by file path. hasEdit decides whether a tap toggles the
 * item's check state or opens ImageViewer on the whole list.
 */
package com.welvitor.homecare.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.utils.EventReporter.CAEventReporter;
import com.welvitor.homecare.utils.EventReporter.CameraAlbumEventReporter;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.NativeImageLoader;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.view.MyImageView;

import java.util.ArrayList;

public class PhoneImageListBaseAdapter extends BaseAdapter implements
        StickyGridHeadersSimpleAdapter {
    private final LayoutInflater inflater;
    private final Activity activity;
    private final ArrayList<PhoneImageListData> cachedList = new ArrayList<PhoneImageListData>();
    private ArrayList<PhoneImageListData> list;
    /**
     * Read on every getView; setHasEdit does not refresh, so callers must call
     * notifyDataSetChanged afterwards for the mode to show.
     */
    private boolean hasEdit;

    public PhoneImageListBaseAdapter(Activity activity,
                                     ArrayList<PhoneImageListData> list) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.list = list;

    }

    @Override
    public int getCount() {
        return getList().size();
    }

    @Override
    public long getHeaderId(int position) {
        // Adjacent items that return the same section share one header.
        return getList().get(position).getSection();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent,
                              boolean isCurrent) {
        int section = getList().get(position).getSection();

        HeaderViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.phone_image_header, null,
                    false);
            holder = new HeaderViewHolder();
            holder.mTextView = (TextView) convertView
                    .findViewById(R.id.header);
            holder.mTimeView = (ImageView) convertView
                    .findViewById(R.id.timePic);
            // Set only when the header view is first inflated; it is not updated when the view is
            // reused for another section.
            holder.section = section;

            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        holder.mTextView.setText(getList().get(position).getHeadTime());

        // The header of the current group, or the one at position 0, gets the blue dot, and every
        // other header gets the gray one.
        if (isCurrent || position == 0) {
            holder.mTimeView.setImageResource(R.drawable.dot_blue);
        } else {
            holder.mTimeView.setImageResource(R.drawable.dot_gray);
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable if the list is reordered.
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        ViewHolder mholder;

        if (convertView == null) {
            mholder = new ViewHolder();
            convertView = inflater.inflate(R.layout.phone_image_list_item,
                    group, false);
            mholder.mImageView = (MyImageView) convertView
                    .findViewById(R.id.grid_item);
            mholder.mEditBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            mholder.mVedioImage = (ImageView) convertView
                    .findViewById(R.id.myVeidoView);
            mholder.mBottomBack = (RelativeLayout) convertView
                    .findViewById(R.id.phone_bottom_back);

            mholder.mTvTime = (TextView) convertView
                    .findViewById(R.id.tv_time);
            convertView.setTag(mholder);
        } else {
            mholder = (ViewHolder) convertView.getTag();

        }
        final String imagePath = getList().get(position).getImagePath();
        // This keyed tag holds the path that ThumbnailCreator compares against, and it is kept
        // apart from the plain tag, which is later set to the position.
        mholder.mImageView.setTag(R.id.grid_item, imagePath);
        Bitmap bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(
                imagePath);
        // Restype 0 is a photo and 1 is a video; any other value leaves the recycled view's image
        // and overlays as they were.
        if (getList().get(position).getRestype() == 0) {
            mholder.mVedioImage.setVisibility(View.GONE);
            mholder.mBottomBack.setVisibility(View.GONE);
            if (bitmap == null) {
                // This plain tag is overwritten by setTag(position) below before any click can
                // read it.
                mholder.mImageView.setTag(imagePath);
                // Photos are decoded synchronously on the calling thread and then cached, so later
                // binds of the same path skip decoding.
                bitmap = Utils.getLoacalBitmapSmall(imagePath, true);
                NativeImageLoader.getInstance().addBitmapToMemoryCache(
                        imagePath, bitmap);
            }
            mholder.mImageView.setImageBitmap(bitmap);

        } else if (getList().get(position).getRestype() == 1) {
            mholder.mVedioImage.setVisibility(View.VISIBLE);
            mholder.mBottomBack.setVisibility(View.VISIBLE);
            if (bitmap == null) {
                // Clears the recycled view's old bitmap so it does not show another item's picture
                // while the task runs.
                mholder.mImageView.setImageDrawable(null);
                new ThumbnailCreator(mholder.mImageView, imagePath)
                        .execute();
            } else {
                mholder.mImageView.setImageBitmap(bitmap);
            }
        }

        if (isHasEdit()) {
            // The click listeners cast this plain tag to Integer, so it must be the position and
            // must be set after the path tag above.
            mholder.mImageView.setTag(position);
            mholder.mImageView.setOnClickListener(checkClickListener);
            // In edit mode the bottom bar is shown even for photos, which hide it above.
            mholder.mBottomBack.setVisibility(View.VISIBLE);
            mholder.mEditBox.setVisibility(View.VISIBLE);
            mholder.mEditBox.setChecked(getList().get(position).isCheck());
        } else {
            mholder.mImageView.setTag(position);
            mholder.mImageView.setOnClickListener(imageClickListener);
            mholder.mEditBox.setVisibility(View.INVISIBLE);
            // Reported on every bind of an item outside edit mode.
            CAEventReporter.setCameraEvent("CAAlbumPhoneView");
        }
        if (null != getList().get(position).getMinute()) {
            mholder.mTvTime.setText(getList().get(position).getMinute());
        } else {
            mholder.mTvTime.setText("");
        }

        return convertView;
    }

    private final View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            final Intent intent = new Intent(activity, ImageViewer.class);

            intent.putExtra("type", "file");
            intent.putExtra("index", position);

            // The viewer receives the whole list and uses the index to pick the starting item.
            ImageViewer.addData(getList());

            try {
                // Any exception here, such as one from an unset chosen camera, is caught, so the
                // viewer still starts.
                CameraAlbumEventReporter.setEVENT_CAPhoneSee(AppApplication.ChosedCamera.getOid());
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
            activity.startActivityForResult(intent, 1);
        }
    };
    private final View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            // Flips the flag in the list item itself, and the refresh then redraws the check box
            // from it.
            boolean mBoolean = getList().get(position).isCheck();
            getList().get(position).setIsCheck(!mBoolean);
            notifyDataSetChanged();
        }
    };

    public boolean isHasEdit() {
        return hasEdit;
    }

    public void setHasEdit(boolean hasEdit) {
        this.hasEdit = hasEdit;
    }

    public ArrayList<PhoneImageListData> getList() {
        return list;
    }

    public void setList(ArrayList<PhoneImageListData> list) {
        this.list = list;
    }

    public static class ViewHolder {
        public MyImageView mImageView;

        // 编辑模式显示的视图
        public CheckBox mEditBox;
        public ImageView mVedioImage;
        public RelativeLayout mBottomBack;
        public TextView mTvTime;
    }

    public static class HeaderViewHolder {
        public TextView mTextView;
        public ImageView mTimeView;
        public int section;
    }

    /**
     * Builds a video thumbnail off the UI thread, then sets it only if the view still belongs to
     * the same path, and caches it.
     */
    public class ThumbnailCreator extends AsyncTask<String, String, Bitmap> {
        public final ImageView imageView;
        public final String imagePath;

        public ThumbnailCreator(ImageView imageView, String iamgePath) {
            this.imageView = imageView;
            this.imagePath = iamgePath;
        }


        @Override
        public Bitmap doInBackground(String... params) {
            Bitmap bitmap;
            try {
                // Kind 1 is MediaStore's MINI_KIND; the frame is then center-cropped to 800x450,
                // and OPTIONS_RECYCLE_INPUT recycles the source bitmap.
                bitmap = ThumbnailUtils.createVideoThumbnail(imagePath, 1);
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, 800, 450,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                return bitmap;
            } catch (OutOfMemoryError e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                NewLog.debug("tltest", "OutOfMemoryError10:" + e);
            } catch (NullPointerException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
            // Reached after an OutOfMemoryError or NullPointerException, so onPostExecute skips
            // both display and caching.
            return null;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            if (imageView != null && bitmap != null) {
                // A recycled view that now shows another path is left alone, but the bitmap is
                // still cached for its own path.
                if (imagePath.equals(imageView.getTag(R.id.grid_item))) {
                    imageView.setImageBitmap(bitmap);
                }
                NativeImageLoader.getInstance().addBitmapToMemoryCache(imagePath,
                        bitmap);
            }
        }
    }

}
