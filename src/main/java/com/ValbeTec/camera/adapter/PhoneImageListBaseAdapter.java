/*
 * Backs a sticky-header photo grid: each PhoneImageListData item carries a section number that
 * groups it under a header showing the section's time and a blue or gray dot. Still images
 * (restype 0) are decoded on the UI thread through the NativeImageLoader memory cache, while
 * videos (restype 1) get an 800x450 thumbnail built by a ThumbnailCreator background task. The
 * hasEdit flag switches between two modes: in edit mode each item shows a checkbox and each header
 * a checkbox for its whole section, otherwise tapping an item opens ImageViewer on the items of
 * its section. setMlist and setHasEdit only store their values, so the caller must call
 * notifyDataSetChanged (or restore) afterwards for the grid to re-render.
 */
package com.ValbeTec.camera.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ValbeTec.camera.activity.Historicalimage;
import com.ValbeTec.camera.utils.ImageUtils;
import com.welvitor.homecare.utils.NativeImageLoader;
import com.welvitor.homecare.utils.Utils;
import com.peltelin.LogSwitch;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.view.MyImageView;

import java.io.File;
import java.util.ArrayList;

import org.videolan.libijk.IJKUtils;

public class PhoneImageListBaseAdapter extends BaseAdapter implements
        StickyGridHeadersSimpleAdapter {
    /**
     * Holds the caller's list by reference, so changes the caller makes to it show up here after
     * the next notifyDataSetChanged.
     */
    private ArrayList<PhoneImageListData> mlist;
    /**
     * The cast means the constructor throws ClassCastException unless the activity is a
     * Historicalimage.
     */
    private final Historicalimage activity;
    private final LayoutInflater inflater;
    /**
     * A buffer reused by every tap; it is cleared and refilled with the tapped item's section
     * before being put into the viewer intent.
     */
    private final ArrayList<PhoneImageListData> selectedImages = new ArrayList<PhoneImageListData>();
    /**
     * Written by the measure listener of every item image view, so it holds whichever item view
     * reported its size most recently.
     */
    private final Point imageSize = new Point(0, 0);

    public PhoneImageListBaseAdapter(final Activity activity,
                                     ArrayList<PhoneImageListData> list) {
        this.activity = (Historicalimage) activity;
        this.inflater = LayoutInflater.from(activity);

        this.setMlist(list);

    }

    public void clear() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getMlist().size();
    }

    @Override
    public long getHeaderId(int position) {

        // The section number is the header id, so all items reporting the same section are grouped
        // under one header.
        return getMlist().get(position).getSection();
    }

    @Override
    public View getHeaderView(final int position, View convertView,
                              ViewGroup parent, boolean isCurrent) {
        final HeaderViewHolder holder;
        // Read before the recycle check because both the new holder's section and the checkbox
        // scan below need it.
        final int headersection = getMlist().get(position).getSection();
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.phone_image_header, null,
                    false);
            holder.mTextView = (TextView) convertView
                    .findViewById(R.id.header);
            holder.mCheckBox = (CheckBox) convertView
                    .findViewById(R.id.checkBox);
            holder.mTimeView = (ImageView) convertView.findViewById(R.id.timePic);
            // Recorded only when the header is first inflated and not refreshed when the view is
            // recycled for another section.
            holder.section = headersection;
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        holder.mTextView.setText(getMlist().get(position).getHeadTime());
        // Position 0 always gets the blue dot, even when that header is not the current one.
        if (isCurrent || position == 0) {
            holder.mTimeView.setImageResource(R.drawable.dot_blue);
        } else {
            holder.mTimeView.setImageResource(R.drawable.dot_gray);
        }
        // The listener reads the position back from this tag, so each bind rewrites both the tag
        // and the listener.
        holder.mCheckBox.setTag(position);
        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int position = ((Integer) v.getTag());
                    int currentsection = getMlist().get(position)
                            .getSection();
                    // Starts at the header's position and sets every later item in the same
                    // section; for example, a header at 4 for section 2, with items 4–7 in section
                    // 2 and item 8 in section 3, changes items 4–7 and leaves 8 alone.
                    for (int i = position; i < getMlist()
                            .size(); i++) {
                        PhoneImageListData data = getMlist()
                                .get(i);
                        if (currentsection == getMlist()
                                .get(i).getSection()) {
                            data.setIsCheck(((CheckBox) v).isChecked());
                        }
                    }
                    // Re-renders so that every item checkbox in the section shows its new state.
                    notifyDataSetChanged();
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }

            }

        });
        if (isHasEdit()) {
            holder.mCheckBox.setVisibility(View.VISIBLE);
            // The header box is shown checked only when every item from this position on in its
            // section is checked; the scan stops at the first unchecked one.
            boolean isselected = true;
            for (int i = position; i < getMlist().size(); i++) {
                PhoneImageListData data = getMlist().get(i);
                if (headersection == getMlist().get(i).getSection()) {
                    if (!data.isCheck()) {
                        isselected = false;
                        break;
                    }
                }
            }
            holder.mCheckBox.setChecked(isselected);
        } else {
            holder.mCheckBox.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return getMlist().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.phone_image_list_item,
                    parent, false);
            holder.mImageView = (MyImageView) convertView
                    .findViewById(R.id.grid_item);
            holder.mEditBox = (CheckBox) convertView
                    .findViewById(R.id.checkBox);
            holder.mVedioImage = (ImageView) convertView.findViewById(R.id.myVeidoView);
            holder.mBottomBack = (RelativeLayout) convertView.findViewById(R.id.phone_bottom_back);
            holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
            holder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    imageSize.set(width, height);
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The keyed tag records which path this view currently shows, so a late ThumbnailCreator
        // result can tell whether the view has since been recycled.
        holder.mImageView.setTag(R.id.grid_item, getMlist().get(position).getImagePath());
        // A null minute clears the text that the recycled view already had.
        if (getMlist().get(position).getMinute() != null) {
            holder.mTvTime.setText(getMlist().get(position).getMinute());
        } else {
            holder.mTvTime.setText("");
        }
        // Restype 0 takes the image branch and 1 the video branch; any other value leaves the
        // recycled view's image and icons as they were.
        if (getMlist().get(position).getRestype() == 0) {
            holder.mVedioImage.setVisibility(View.GONE);//移除视频图标
            String imagepath = getMlist().get(position).getImagePath();
            Bitmap bitmap = null;

            // Checks the memory cache first, then decodes a small bitmap from the file
            // synchronously and caches it under its path.
            bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(imagepath);
            if (bitmap == null) {
                // This plain tag is separate from the keyed one above; outside edit mode it is
                // overwritten with the position further down.
                holder.mImageView.setTag(imagepath);
                bitmap = Utils.getLoacalBitmapSmall(imagepath, true);
                if (bitmap != null) {
                    NativeImageLoader.getInstance().addBitmapToMemoryCache(imagepath, bitmap);
                }
            }

            if (bitmap != null) {
                holder.mImageView.setImageBitmap(bitmap);
            } else {
                // Clears the recycled view's old picture when the file cannot be decoded.
                holder.mImageView.setImageDrawable(null);
            }
            // The bottom bar is hidden for images here, but the edit-mode block below makes it
            // visible again.
            holder.mBottomBack.setVisibility(View.GONE);
        } else if (getMlist().get(position).getRestype() == 1) {
            holder.mBottomBack.setVisibility(View.VISIBLE);
            holder.mVedioImage.setVisibility(View.VISIBLE);//显示视频图标
            // The lookup uses the file path as key, which matches the key onPostExecute caches
            // under.
            Bitmap bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(getMlist().get(position).getImagePath());
            if (bitmap == null) {
                // Blanks the recycled view while the thumbnail is built, so the previous item's
                // picture is not shown.
                holder.mImageView.setImageDrawable(null);
                Uri uri = Uri.fromFile(new File(getMlist().get(position).getImagePath()));
                // The URI string and the path are passed as strings[0] and strings[1] of
                // doInBackground; a new task starts on every bind that misses the cache.
                new ThumbnailCreator(holder.mImageView, getMlist().get(position).getImagePath()).execute(uri.toString(), getMlist().get(position).getImagePath());
            } else {
                holder.mImageView.setImageBitmap(bitmap);
            }
        }

        if (!isHasEdit()) {
            holder.mImageView.setTag(position);
            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = ((Integer) v.getTag());
                    int section = getMlist().get(position).getSection();
                    selectedImages.clear();
                    Intent intent = new Intent(activity, ImageViewer.class);
                    intent.putExtra("type", "file");
                    // For sections [1,1,2,2,2] and a tap on position 3, the sources become items
                    // 2, 3 and 4, and the index is 1.
                    for (int i = 0; i < getMlist().size(); i++) {
                        if (getMlist().get(i).getSection() == section) {
                            if (i == position) {
                                intent.putExtra("index", selectedImages.size());
                            }
                            selectedImages.add(getMlist().get(i));
                        }
                    }
                    intent.putExtra("sources", selectedImages);
                    // Uses IMAGE_REQUEST so that Historicalimage receives the viewer's result.
                    activity.startActivityForResult(intent, Historicalimage.IMAGE_REQUEST);
                }
            });
        } else {
            // In edit mode a tap on the image does nothing; only the checkbox changes selection.
            holder.mImageView.setOnClickListener(null);
        }
        if (isHasEdit()) {
            holder.mBottomBack.setVisibility(View.VISIBLE);
            holder.mEditBox.setVisibility(CheckBox.VISIBLE);
            holder.mEditBox
                    .setChecked(getMlist().get(position).isCheck());
            holder.mEditBox.setTag(position);
            holder.mEditBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Toggles one item; notifyDataSetChanged then redraws the header, whose
                        // checkbox is recomputed from all items in the section.
                        int position = ((Integer) v.getTag());
                        boolean ischeck = ((CheckBox) v).isChecked();
                        getMlist().get(position)
                                .setIsCheck(ischeck);
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } else {
            // INVISIBLE keeps the checkbox's space in the layout, so item size does not change
            // between modes.
            holder.mEditBox.setVisibility(CheckBox.INVISIBLE);
        }

        return convertView;
    }

    private static class ViewHolder {
        public MyImageView mImageView;
        public CheckBox mEditBox;
        public ImageView mVedioImage;
        public RelativeLayout mBottomBack;
        public TextView mTvTime;

    }

    private static class HeaderViewHolder {
        TextView mTextView;
        CheckBox mCheckBox;
        ImageView mTimeView;
        int section;
    }

    public ArrayList<PhoneImageListData> getMlist() {
        return mlist;
    }

    public void setMlist(ArrayList<PhoneImageListData> mlist) {
        this.mlist = mlist;
    }

    public boolean isHasEdit() {
        return hasEdit;
    }

    public void setHasEdit(boolean hasEdit) {
        this.hasEdit = hasEdit;
    }

    public void restore() {
        notifyDataSetChanged();
    }

    /**
     * Defaults to false, so a new adapter starts outside edit mode.
     */
    private boolean hasEdit;

    /**
     * Builds a video thumbnail off the UI thread and caches it under two keys: the file URI string
     * in the background and the file path after posting.
     */
    class ThumbnailCreator extends AsyncTask<String, String, Bitmap> {
        private final ImageView mImageView;
        private final String name;

        public ThumbnailCreator(ImageView mImageView, String name) {
            super();
            this.mImageView = mImageView;
            this.name = name;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The keyed tag comparison stops a late thumbnail from landing on a view that now
            // shows another item, but the bitmap is still cached.
            if (mImageView != null && result != null) {
                if (name.equals(mImageView.getTag(R.id.grid_item))) {
                    mImageView.setImageBitmap(result);
                }
                NativeImageLoader.getInstance().addBitmapToMemoryCache(name, result);
            }
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;
            try {
                // A blank 800x450 bitmap is the fallback, used when no video frame can be
                // extracted; it still goes through cropping and rounding.
                bitmap = Bitmap.createBitmap(800, 450, Bitmap.Config.ARGB_8888);
                Bitmap frame = ImageUtils.createVideoThumbnail(strings[1]);
                if (frame != null) {
                    // Scales to exactly 800x450, so frames with another aspect ratio are
                    // stretched.
                    bitmap = Bitmap.createScaledBitmap(frame, 800, 450, true);
                }
                bitmap = IJKUtils.cropBorders(bitmap, 800, 450);
                bitmap = ImageUtils.getRoundCornerBitmap(bitmap, 0.0f);
                NativeImageLoader.getInstance().addBitmapToMemoryCache(strings[0], bitmap);
            } catch (OutOfMemoryError error) {
                if (LogSwitch.isLogOn) {
                    error.printStackTrace();
                }
                NewLog.debug("tltest", (new StringBuilder()).append("OutOfMemoryError10:").append(error).toString());
            }
            return bitmap;
        }
    }

}
