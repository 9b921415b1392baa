/*
 * Backs a sticky-header grid of synced media, where each list entry carries a section number, a
 * header time, a resource type, a path and a check flag. Headers are grouped by section. The
 * header at position 0 doubles as a local-storage banner that can open the settings screen. Cells
 * draw entries of type 6 from a synchronously loaded, cached bitmap and entries of type 1 from a
 * thumbnail built by an AsyncTask, keyed in `NativeImageLoader`'s memory cache by path. The
 * `hasEdit` flag switches a cell tap between opening `ImageViewer` on the tapped item's section
 * and toggling that item's check flag; the header checkbox sets or reflects the checks for a whole
 * section.
 */
package com.welvitor.homecare.adapter;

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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.Historicalimage;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.activity.SettingActivity;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.fragment.RsyncImageVideoFragment;
import com.welvitor.homecare.utils.EventReporter.CameraAlbumEventReporter;
import com.welvitor.homecare.utils.ImageUtils;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.NativeImageLoader;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.view.MyImageView;

import java.io.File;
import java.util.ArrayList;

import org.videolan.libijk.IJKUtils;

public class RsyncVideoListAdapter extends BaseAdapter implements
        StickyGridHeadersSimpleAdapter {
    public ArrayList<PhoneImageListData> items;
    public boolean hasEdit;
    public boolean isDeleting;
    public final LayoutInflater inflater;
    /**
     * Reused buffer: it is cleared and refilled on every non-edit cell tap, then sent to
     * `ImageViewer` as the "sources" extra.
     */
    public final ArrayList<PhoneImageListData> selectedItems = new ArrayList<PhoneImageListData>();
    public final Historicalimage activity;
    /**
     * Shared by all cells; each cell's measure callback overwrites it, so it holds the size of
     * whichever cell was measured last.
     */
    public final Point imageSize = new Point(0, 0);
    public final GridView gridView;
    public final int columnCount;
    public final RsyncImageVideoFragment fragment;

    /**
     * The activity is cast to `Historicalimage`, so passing any other `Activity` throws
     * `ClassCastException`. The list is copied by `setMlist`, so later changes to the caller's
     * list are not seen here.
     */
    public RsyncVideoListAdapter(Activity _activity,
                                 ArrayList<PhoneImageListData> items, GridView gridView, int columnCount,
                                 RsyncImageVideoFragment _fragment) {
        super();
        activity = (Historicalimage) _activity;
        this.inflater = LayoutInflater.from(_activity);
        this.gridView = gridView;
        setMlist(items);
        this.columnCount = columnCount;
        fragment = _fragment;
    }

    /**
     * Only triggers a redraw; the backing list is not emptied.
     */
    public void clear() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getMlist().size();
    }

    @Override
    public long getHeaderId(int position) {
        return getMlist().get(position).getSection();
    }

    public static class HeaderViewHolder {
        public TextView mTextView;
        public CheckBox mCheckBox;
        public int section;
        public ImageView mTimeView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent, boolean isActive) {

        // Read from the entry at this position each time and used later to compute the checkbox
        // state, so a recycled header view still gets the right section.
        final int section = getMlist().get(position).getSection();

        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.network_image_header,
                    null, false);
            holder.mTextView = (TextView) convertView.findViewById(R.id.header);
            holder.mCheckBox = (CheckBox) convertView
                    .findViewById(R.id.checkBox);
            holder.mTimeView = (ImageView) convertView
                    .findViewById(R.id.timePic);
            holder.section = section;
            convertView.setTag(holder);
        } else {

            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Position 0 acts as a banner. When local storage is off it shows the switch row, and when
        // it is on it hides both rows. Every other header shows only the content row.
        if (position == 0) {

            if (!fragment.isLocalStoreOn) {

                convertView.findViewById(R.id.switch_LinearLayout).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.content_LinearLayout).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.switch_LinearLayout).setVisibility(
                        View.GONE);
                convertView.findViewById(R.id.content_LinearLayout).setVisibility(View.GONE);

            }
        } else {
            convertView.findViewById(R.id.switch_LinearLayout).setVisibility(
                    View.GONE);
            convertView.findViewById(R.id.content_LinearLayout).setVisibility(
                    View.VISIBLE);
        }

        // Opens the settings screen scoped to "localstore" through the fragment, so the result
        // with request code 3 returns to the fragment rather than to the activity.
        convertView.findViewById(R.id.LocalStoreStetting).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(activity,
                                SettingActivity.class);
                        intent.putExtra("camera", fragment.camera);
                        intent.putExtra("sdstatus", fragment.camera.getCameraState().getSdstatus());
                        intent.putExtra("scope", "localstore");
                        fragment.startActivityForResult(intent, 3);
                    }
                });

        holder.mTextView.setText(getMlist().get(position).getHeadTime());
        // The dot at position 1 is always blue. Elsewhere it is blue only when the library reports
        // the header as active (stuck), otherwise gray.
        if (position == 1) {
            holder.mTimeView.setImageResource(R.drawable.dot_blue);
        } else {
            if (isActive) {
                holder.mTimeView.setImageResource(R.drawable.dot_blue);
            } else {
                holder.mTimeView.setImageResource(R.drawable.dot_gray);
            }
        }
        // The position is stored on the checkbox because the listener is shared logic and reads
        // its position back from the tag.
        holder.mCheckBox.setTag(position);
        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    int position = (Integer) v.getTag();

                    int section = getMlist().get(position).getSection();
                    // Scans from the header's position to the end of the list without stopping.
                    // Every entry whose section matches takes the checkbox's new state, so a whole
                    // section is selected or cleared at once.
                    for (int i = position; i < getMlist().size(); ++i) {
                        PhoneImageListData item = getMlist().get(i);
                        if (section == getMlist().get(i).getSection()) {
                            item.setIsCheck(((CheckBox) v).isChecked());
                        }
                    }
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
            // The box starts checked and is unchecked as soon as any entry from this position
            // onward in the same section is unchecked. For example, if a section holds three
            // entries and one is unchecked, the box shows unchecked.
            boolean isSelected = true;
            for (int i = position; i < getMlist().size(); ++i) {
                PhoneImageListData item = getMlist().get(i);
                if (section == getMlist().get(i).getSection()
                        && !item.isCheck()) {
                    isSelected = false;
                    break;
                }
            }

            holder.mCheckBox.setChecked(isSelected);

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

    /**
     * Like `clear`, this only triggers a redraw.
     */
    public void restore() {
        notifyDataSetChanged();
    }

    public static class ViewHolder {

        public MyImageView mImageView;
        public CheckBox mEditBox;
        public TextView mTvTime;

        public ImageView mVedioImage;

        public TextView mCloundText;

        public RelativeLayout mBottomBack;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.phone_image_list_item,
                    parent, false);

            holder.mImageView = (MyImageView) convertView
                    .findViewById(R.id.grid_item);
            holder.mImageView.setVisibility(View.VISIBLE);
            holder.mEditBox = (CheckBox) convertView
                    .findViewById(R.id.checkBox);
            holder.mVedioImage = (ImageView) convertView
                    .findViewById(R.id.myVeidoView);
            holder.mBottomBack = (RelativeLayout) convertView
                    .findViewById(R.id.phone_bottom_back);
            holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);

            holder.mCloundText = (TextView) convertView
                    .findViewById(R.id.network_time);

            holder.mCloundText.setVisibility(View.VISIBLE);

            convertView.setTag(holder);

            holder.mImageView
                    .setOnMeasureListener(new MyImageView.OnMeasureListener() {

                        @Override
                        public void onMeasureSize(int width, int height) {
                            imageSize.set(width, height);
                        }
                    });

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        if (getMlist().get(position + 1).getMinute() != null) {
            holder.mTvTime
                    .setText(getMlist().get(position + 1).getMinute());

        }
        // 解决滑动时重复加载本地图片问题(只为本地图片设置标识)

        if (getMlist().get(position + 1).getRestype() == 6) {

            // Type 6 shows the video overlay and the play time. Its thumbnail is read from the
            // memory cache by path, or else decoded on the UI thread and cached. If no bitmap
            // results, the placeholder drawable is shown.
            holder.mVedioImage.setVisibility(View.VISIBLE);
            holder.mCloundText.setText(getMlist().get(position + 1)
                    .getVedioPlayTime());

            String url = getMlist().get(position + 1).getImagePath();
            Bitmap roundBitmap = NativeImageLoader.getInstance()
                    .getBitmapFromMemCache(url);
            if (roundBitmap == null) {
                holder.mImageView.setTag(url);

                // If the decode returns null, null is also handed to the cache.
                Bitmap bitmap = Utils.getLoacalBitmapSmall(url, true);
                NativeImageLoader.getInstance().addBitmapToMemoryCache(url,
                        bitmap);
                roundBitmap = bitmap;
            }
            if (roundBitmap != null) {
                holder.mImageView.setImageBitmap(roundBitmap);
            } else {
                holder.mImageView.setImageDrawable(activity.getResources().getDrawable(
                        R.drawable.figure_big));
            }

        } else if (getMlist().get(position + 1).getRestype() == 1) {
            // Type 1 shows the video overlay. On a cache miss the thumbnail is built off the UI
            // thread, and the cell keeps its previous image until the task's result arrives.
            holder.mVedioImage.setVisibility(View.VISIBLE);

            Bitmap bitmap = NativeImageLoader.getInstance()
                    .getBitmapFromMemCache(
                            getMlist().get(position + 1).getImagePath());
            if (bitmap == null) {

                Uri uri = Uri.fromFile(new File(getMlist().get(position + 1)
                        .getImagePath()));

                ThumbnailCreator tnc = new ThumbnailCreator(holder.mImageView,
                        getMlist().get(position + 1).getImagePath());
                // The first argument (the file URI string) is only a cache key inside the task.
                // The second (the raw path) is what the video frame is read from.
                tnc.execute(uri.toString(), getMlist().get(position + 1)
                        .getImagePath());
            } else {
                holder.mImageView.setImageBitmap(bitmap);
            }
        }

        // 处理编辑状态下 和 正常状态下 的图片处理
        if (!isHasEdit()) {
            // The tag is the list index (p+1). Both the click handlers and the thumbnail task's
            // stale-view check rely on it, and it replaces the URL tag set in the type 6 branch.
            holder.mImageView.setTag(position + 1);
            holder.mEditBox.setVisibility(View.INVISIBLE);
            holder.mImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();

                    int section = getMlist().get(position).getSection();
                    selectedItems.clear();
                    Intent intent = new Intent(activity, ImageViewer.class);
                    intent.putExtra("type", "rsync");
                    // Collects every entry in the tapped entry's section in list order and records
                    // the tapped entry's index within that subset. For example, if section entries
                    // sit at list indices 3, 4 and 5 and index 4 is tapped, "index" becomes 1.
                    for (int i = 0; i < getMlist().size(); ++i) {
                        if (getMlist().get(i).getSection() == section) {
                            if (i == position) {
                                intent.putExtra("index",
                                        selectedItems.size());
                            }
                            selectedItems.add(getMlist().get(i));
                        }
                    }
                    intent.putExtra("sources", selectedItems);
                    activity.startActivity(intent);
                    // After launching the viewer, the fragment's sync transfer is stopped and the
                    // fragment is flagged so it knows it is returning from the viewer.
                    fragment.stopRsyncGetFile();
                    fragment.isBackFromVideoView = true;
                    // Reporting is best effort: any exception here, such as no chosen camera, is
                    // swallowed so that it cannot break navigation.
                    try {
                        CameraAlbumEventReporter.setEVENT_CATFSee(AppApplication.ChosedCamera.getOid());
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {

            holder.mImageView.setTag(position + 1);
            holder.mEditBox.setVisibility(View.VISIBLE);
            // In edit mode the cell checkbox mirrors the entry's flag, and a tap goes to
            // `itemClickListener`, which flips it.
            holder.mEditBox.setChecked(getMlist().get(position + 1).isCheck());
            holder.mImageView.setOnClickListener(itemClickListener);
        }

        return convertView;
    }

    /**
     * Builds a video thumbnail off the UI thread. It remembers the target view and the path so the
     * result can be dropped if the view was recycled for another entry in the meantime.
     */
    public class ThumbnailCreator extends AsyncTask<String, String, Bitmap> {

        public final ImageView imageView;
        public final String imagePath;

        public ThumbnailCreator(ImageView imageView, String imagePath) {
            this.imageView = imageView;
            this.imagePath = imagePath;
        }

        @Override
        public Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;

            try {
                // This blank 800x450 bitmap is the fallback when no frame can be read. Otherwise
                // the frame is scaled to the same size, so borders are always cropped against
                // 800x450.
                bitmap = Bitmap.createBitmap(800, 450, Bitmap.Config.ARGB_8888);
                Bitmap frame = ImageUtils.createVideoThumbnail(params[1]);
                if (frame != null) {
                    bitmap = Bitmap.createScaledBitmap(frame, 800, 450, true);
                }
                // The crop result replaces the bitmap, and it is then passed through the
                // round-corner helper with a radius of 0.
                bitmap = IJKUtils.cropBorders(bitmap, 800, 450);
                 /**
                 * 设为圆角图片
                 */
                bitmap = ImageUtils.getRoundCornerBitmap(bitmap, 0);

                // Cached here under the URI string (params[0]). `onPostExecute` caches it again
                // under the raw path, which is the key `getView` looks up.
                NativeImageLoader.getInstance().addBitmapToMemoryCache(
                        params[0], bitmap);
            } catch (OutOfMemoryError error) {

                // On `OutOfMemoryError` the error is logged and the method returns whatever bitmap
                // had been produced before the failure.
                if (LogSwitch.isLogOn) {
                    error.printStackTrace();
                }
                NewLog.debug("tltest", "OutOfMemoryError10:" + error);

            }
            // May be the blank bitmap or a partly processed one, depending on how far the steps
            // got.
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            if (imageView != null && result != null) {
                Object tag = imageView.getTag();
                // The image is set only if the view's tag is still an in-range list index whose
                // entry has this task's path, so a recycled cell never shows another entry's
                // thumbnail. The result is cached either way.
                if (tag instanceof Integer && (Integer) tag < getMlist().size()
                        && imagePath.equals(getMlist().get((Integer) tag).getImagePath())) {
                    imageView.setImageBitmap(result);
                }
                NativeImageLoader.getInstance().addBitmapToMemoryCache(
                        imagePath, result);
            }
        }
    }

    public ArrayList<PhoneImageListData> getMlist() {
        return items;
    }

    public void setMlist(ArrayList<PhoneImageListData> items) {
        // The list is copied on set, but `getMlist` hands out the internal copy itself, so callers
        // that modify what it returns change the adapter's data directly.
        this.items = new ArrayList<PhoneImageListData>(items);
    }

    public boolean isHasEdit() {
        return hasEdit;
    }

    public void setHasEdit(boolean hasEdit) {
        this.hasEdit = hasEdit;
    }

    /**
     * Shared edit-mode handler. It reads the list index from the view's tag, flips that entry's
     * check flag and redraws, which also refreshes the section header checkbox.
     */
    public final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            boolean _isCheck = getMlist().get(position).isCheck();

            getMlist().get(position).setIsCheck(!_isCheck);

            notifyDataSetChanged();
        }
    };
}
