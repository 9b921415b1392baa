/*
 * Feeds a sticky-header grid of synced camera recordings, grouping items by their section number
 * under one header per section. Each header shows its time and a timeline dot, and in edit mode a
 * checkbox that checks every item of that section from the header onward. Each cell shows a
 * thumbnail from the shared NativeImageLoader memory cache, keyed by image path: type 6 items are
 * decoded on the spot, and type 1 items are built by a background ThumbnailCreator. Outside edit
 * mode a tapped cell opens the image viewer with all items of its section and tells the owning
 * fragment to stop fetching files. The adapter works on its own copy of the list, set through
 * setMlist.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ValbeTec.camera.activity.Historicalimage;
import com.ValbeTec.camera.activity.SettingActivity;
import com.ValbeTec.camera.fragment.RsyncImageVideoFragment;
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

public class RsyncVideoListAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    /**
     * Edit mode shows header checkboxes and removes cell click listeners; it is read on each
     * getView and getHeaderView call, so a redraw is needed after changing it.
     */
    public boolean hasEdit;
    public ArrayList<PhoneImageListData> mlist;
    public final Historicalimage activity;
    public final LayoutInflater inflater;
    public final GridView gridView;
    public final int columnCount;
    public final RsyncImageVideoFragment fragment;
    public final ArrayList<PhoneImageListData> imageSources = new ArrayList<>();
    /**
     * Last width and height reported by any cell's image view when measured; all cells write into
     * this one shared point.
     */
    public final Point measuredSize = new Point(0, 0);// Image view measured size.

    public RsyncVideoListAdapter(Activity activity, ArrayList<PhoneImageListData> list, GridView gridView, int columnCount, RsyncImageVideoFragment fragement) {
        // The cast means the passed activity must be a Historicalimage, otherwise construction
        // fails with ClassCastException.
        this.activity = (Historicalimage) activity;
        inflater = LayoutInflater.from(activity);
        this.gridView = gridView;
        setMlist(list);
        this.columnCount = columnCount;
        this.fragment = fragement;
    }

    public void clear() {
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getMlist().size();
    }

    @Override
    public long getHeaderId(int position) {
        return getMlist().get(position).getSection();
    }

    @Override
    public View getHeaderView(int position, View convertView,
                              ViewGroup parent, boolean isViewSelected) {
        HeaderViewHolder holder;
        final int mPosition = position;
        int itemType = getMlist().get(position).getSection();
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.network_image_header, null, false);
            holder.mTextView = (TextView) convertView.findViewById(R.id.header);
            holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.mTimeView = (ImageView) convertView.findViewById(R.id.timePic);
            holder.section = itemType;
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The first header carries the local-recording switch row when the fragment's local store
        // is off; with it on, that header hides both rows, and every later header shows its
        // content row.
        if (position == 0) {
            if (!fragment.isLocalStoreOn)//本地录制开关
            {
                convertView.findViewById(R.id.switch_LinearLayout).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.content_LinearLayout).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.switch_LinearLayout).setVisibility(View.GONE);
                convertView.findViewById(R.id.content_LinearLayout).setVisibility(View.GONE);
            }
        } else {
            convertView.findViewById(R.id.switch_LinearLayout).setVisibility(View.GONE);
            convertView.findViewById(R.id.content_LinearLayout).setVisibility(View.VISIBLE);
        }

        // Set on every bind so a recycled header keeps a working link; it opens settings scoped to
        // local storage with the fragment's camera and SD status, and the result returns to the
        // fragment with request code 3.
        convertView.findViewById(R.id.LocalStoreStetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SettingActivity.class);
                intent.putExtra("camera", fragment.camera);
                intent.putExtra("sdstatus", fragment.camera.getCameraState().getSdstatus());
                intent.putExtra("scope", "localstore");
                fragment.startActivityForResult(intent, 3);
            }
        });

        holder.mTextView.setText(getMlist().get(position).getHeadTime());
        // The dot is blue for the selected header and always for position 1, gray otherwise.
        if (!isViewSelected && position != 1) {
            holder.mTimeView.setImageResource(R.drawable.dot_gray);
        } else {
            holder.mTimeView.setImageResource(R.drawable.dot_blue);
        }

        // The position is stored on the checkbox because the view is recycled; the listener reads
        // it back at click time.
        holder.mCheckBox.setTag(position);
        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int pos = (Integer) v.getTag();
                    int itemType = getMlist().get(pos).getSection();
                    // Only positions from the header onward are touched: for sections [1,2,2,3], a
                    // click on the header at position 1 sets items 1 and 2 and leaves 0 and 3
                    // alone.
                    for (int i = pos; i < getMlist().size(); i++) {
                        PhoneImageListData myData = getMlist().get(i);
                        if (itemType == getMlist().get(i).getSection()) {
                            myData.setIsCheck(((CheckBox) v).isChecked());
                        }
                    }
                    // Redraw so every cell and header picks up the new check flags.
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
            // Checked only if no item of this section from here on is unchecked.
            boolean flag = true;
            for (int i = mPosition; i < getMlist().size(); i++) {
                PhoneImageListData myData = getMlist().get(i);
                if (itemType == getMlist().get(i).getSection() && !myData.isCheck()) {
                    flag = false;
                    break;
                }
            }
            holder.mCheckBox.setChecked(flag);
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

    public ArrayList<PhoneImageListData> getMlist() {
        return mlist;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Cells read the entry one past their grid position, so grid cell 0 shows list entry 1.
        int pos = position + 1;//偏移一个
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.phone_image_list_item, parent, false);
            holder.mImageView = (MyImageView) convertView.findViewById(R.id.grid_item);
            holder.mImageView.setVisibility(View.VISIBLE);
            holder.mEditBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.mEditBox.setVisibility(View.GONE);
            holder.mVedioImage = (ImageView) convertView.findViewById(R.id.myVeidoView);
            holder.mBottomBack = (RelativeLayout) convertView.findViewById(R.id.phone_bottom_back);
            holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.mCloundText = (TextView) convertView.findViewById(R.id.network_time);
            holder.mCloundText.setVisibility(View.VISIBLE);
            convertView.setTag(holder);

            // Registered once per created view; each measure pass overwrites the shared
            // measuredSize.
            holder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int w, int h) {
                    measuredSize.set(w, h);
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A finished thumbnail task sets its bitmap only while the view still shows this path.
        holder.mImageView.setTag(R.id.grid_item, getMlist().get(pos).getImagePath());
        // A null minute leaves the text of an earlier item in a recycled view in place.
        if (getMlist().get(pos).getMinute() != null) {
            holder.mTvTime.setText(getMlist().get(pos).getMinute());
        }
        // Type 6 decodes its thumbnail on the UI thread from the file at the image path and caches
        // it; the placeholder drawable is used when decoding yields null.
        if (getMlist().get(pos).getRestype() == 6) {
            holder.mVedioImage.setVisibility(View.VISIBLE);
            holder.mCloundText.setText(getMlist().get(pos).getVedioPlayTime());

            String resKey = getMlist().get(pos).getImagePath();
            Bitmap smallBitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(resKey);
            if (smallBitmap == null) {
                // This is the plain tag, separate from the keyed grid_item tag that
                // ThumbnailCreator compares against; outside edit mode the click setup below
                // overwrites it with the position.
                holder.mImageView.setTag(resKey);
                smallBitmap = Utils.getLoacalBitmapSmall(resKey, true);
                NativeImageLoader.getInstance().addBitmapToMemoryCache(resKey, smallBitmap);
            }
            if (smallBitmap != null) {
                holder.mImageView.setImageBitmap(smallBitmap);
            } else {
                holder.mImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.figure_big));
            }
        } else if (getMlist().get(pos).getRestype() == 1) {
            // Type 1 is a video file: a cache hit is shown at once, and a miss starts a background
            // task that sets a frame when done; nothing is set before the task ends, so a recycled
            // view keeps its old image meanwhile.
            holder.mVedioImage.setVisibility(View.VISIBLE);
            Bitmap bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(getMlist().get(pos).getImagePath());
            if (bitmap == null) {
                Uri uri = Uri.fromFile(new File(getMlist().get(pos).getImagePath()));
                // The task gets the file URI string and the path; it caches under the URI string
                // in the background and under the path after finishing, and only the path key is
                // looked up here.
                new ThumbnailCreator(holder.mImageView, getMlist().get(pos).getImagePath()).execute(uri.toString(), getMlist().get(pos).getImagePath());
            } else {
                holder.mImageView.setImageBitmap(bitmap);
            }
        }

        if (!isHasEdit()) {
            // The position tag lets the listener find its item even after the view has been
            // rebound to another position.
            holder.mImageView.setTag(pos);
            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    int rest = getMlist().get(pos).getSection();

                    // imageSources is one list reused by every click, so it is cleared before it
                    // is filled.
                    imageSources.clear();
                    Intent intent = new Intent(activity, ImageViewer.class);
                    intent.putExtra("type", "rsync");

                    // Find images in same section.
                    for (int i = 0; i < getMlist().size(); i++) {
                        // The index is the tapped item's place within its section, not in the
                        // whole list: with sections [1,1,2,2,2] and pos 3, the sources are entries
                        // 2, 3 and 4 and the index is 1.
                        if (getMlist().get(i).getSection() == rest) {
                            if (i == pos) {
                                intent.putExtra("index", imageSources.size());
                            }
                            imageSources.add(getMlist().get(i));
                        }
                    }


                    intent.putExtra("sources", imageSources);
                    activity.startActivity(intent);
                    // After the viewer starts, the fragment stops pulling files and is flagged as
                    // returning from the viewer.
                    fragment.stopRsyncGetFile();
                    fragment.isBackFromVideoView = true;
                }
            });
        } else {
            // In edit mode taps on the image do nothing, so a recycled view must drop any listener
            // it still holds.
            holder.mImageView.setOnClickListener(null);
        }

        return convertView;
    }

    public boolean isHasEdit() {
        return hasEdit;
    }

    //撤销
    public void restore() {
        // Only redraws; the list and check flags stay as they are.
        this.notifyDataSetChanged();
    }

    public void setHasEdit(boolean hasEdit) {
        this.hasEdit = hasEdit;
    }

    public void setMlist(ArrayList<PhoneImageListData> list) {
        this.mlist = new ArrayList<>(list);
    }

    public static class ViewHolder {
        public MyImageView mImageView;
        public RelativeLayout mBottomBack;
        public CheckBox mEditBox;
        public ImageView mVedioImage;
        public TextView mTvTime;
        public TextView mCloundText;

    }

    public static class HeaderViewHolder {
        public TextView mTextView;
        public CheckBox mCheckBox;
        public ImageView mTimeView;
        public int section;
    }

    /**
     * Builds an 800x450 thumbnail for a video file off the UI thread and shows it only if the
     * target view still shows the same path.
     */
    public class ThumbnailCreator extends AsyncTask<String, String, Bitmap> {
        public final String imagePath;

        public final ImageView imageView;

        public ThumbnailCreator(ImageView imageView, String path) {
            this.imageView = imageView;
            this.imagePath = path;
        }

        @Override
        public Bitmap doInBackground(String... params) {
            Bitmap bmp = null;
            try {

                // Starts from a blank 800x450 bitmap, so a frame that cannot be read still gives a
                // blank thumbnail; a frame that is read is scaled to the same size.
                bmp = Bitmap.createBitmap(800, 450, Bitmap.Config.ARGB_8888);
                Bitmap frame = ImageUtils.createVideoThumbnail(params[1]);
                if (frame != null) {
                    bmp = Bitmap.createScaledBitmap(frame, 800, 450, true);
                }
                bmp = IJKUtils.cropBorders(bmp, 800, 450);
                bmp = ImageUtils.getRoundCornerBitmap(bmp, 0.0F);
                NativeImageLoader.getInstance().addBitmapToMemoryCache(params[0], bmp);
            } catch (OutOfMemoryError e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                NewLog.debug("tltest", "OutOfMemoryError10:" + e);
            }
            return bmp;
        }

        @Override
        public void onPostExecute(Bitmap bmp) {
            if (imageView != null && bmp != null) {
                // The keyed tag is reset on each bind, so a result for a view since reused for
                // another path is cached but not shown.
                if (imagePath.equals(imageView.getTag(R.id.grid_item))) {
                    imageView.setImageBitmap(bmp);
                }
                NativeImageLoader.getInstance().addBitmapToMemoryCache(imagePath, bmp);
            }
        }
    }
}
