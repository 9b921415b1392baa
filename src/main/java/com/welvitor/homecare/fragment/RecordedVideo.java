/*
 * Lists the recorded video files for the camera named by the activity's "cid" extra and shows them
 * in a grid of thumbnails with captions. loadVideoFiles fills filePaths, which the VideoAdapter
 * reads for each cell. Thumbnails come from the shared AppApplication.bitmapCache or, when absent,
 * from a ThumbnailCreator task that decodes a frame with LibVLC and stores it in that cache.
 * menu_delete, the select menus and menu_done drive a delete mode: the adapter shows checkboxes
 * that edit selectedFiles, and menu_done removes those files and reloads the list.
 */
package com.welvitor.homecare.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.Historicalimage;
import com.welvitor.homecare.activity.ImageAndVideo;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.ImageUtils;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.LibVlcUtil;

public class RecordedVideo extends Fragment {

    /**
     * Pixel size of every grid cell, placeholder and generated thumbnail, computed once in
     * onCreate from the screen width.
     */
    private int thumbWidth;
    private int thumbHeight;
    private String cid;
    /**
     * Absolute paths of the listed recordings, sorted; null until a non-empty directory has been
     * read, which getCount treats as zero entries.
     */
    private String[] filePaths;

    public VideoAdapter mAdapter;
    /**
     * Paths ticked while in delete mode; a set, so select-all after manual ticks adds no
     * duplicates.
     */
    private Set<String> selectedFiles = new HashSet<String>();
    private static final String logTag = RecordedVideo.class.getSimpleName();
    /**
     * Read by getView on every bind to decide whether checkboxes are shown.
     */
    public boolean isDeleting = false;

    public static RecordedVideo newInstance() {
        return new RecordedVideo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);
        setMenuVisibility(false);
        // Retaining the instance keeps filePaths, selectedFiles and isDeleting across
        // configuration changes instead of rescanning the directory.
        setRetainInstance(true);

        if (this.getActivity() instanceof Historicalimage) {
            ((Historicalimage) getActivity()).getSupportActionBar()
                    .setDisplayShowHomeEnabled(true);
        }
        else if(this.getActivity() instanceof ImageAndVideo)
        {
            ((ImageAndVideo) getActivity()).getSupportActionBar()
                    .setDisplayShowHomeEnabled(true);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        // Two columns share the width minus 80 px of margins, at 16:9; e.g. a 1080 px wide screen
        // gives (1080 - 80) / 2 = 500 wide and 500 * 9 / 16 = 281 high.
        thumbWidth = (metrics.widthPixels - 80) / 2;
        thumbHeight = (thumbWidth * 9) / 16;
        cid = getActivity().getIntent().getStringExtra("cid");
        // The adapter must be built after the thumbnail size is set, because its layoutParams
        // field captures thumbWidth and thumbHeight at construction.
        mAdapter = new VideoAdapter();

        loadVideoFiles();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Scans the camera's video directory and replaces filePaths with the matching files; when the
     * directory is not a directory or holds no entries, filePaths is left as it was.
     */
    private void loadVideoFiles() {
        File dir = new File(
                AppApplication.fileIO.getVideoFileDirectory(cid));
        if (dir.isDirectory()) {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (dir.listFiles().length != 0) {
                final List<String> videoFiles = new ArrayList<String>();
                // keep only recorded video files
                File[] fileList = dir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        String path = file.getName();
                        // A name is kept only if it begins with "homecare-record-" or "vlc-";
                        // anything else in the folder is ignored.
                        return !path.startsWith(".nomedia")
                                && (path.startsWith("homecare-record-") ||
                                    path.startsWith("vlc-"));
                    }
                });
                for (File file : fileList) {
                    videoFiles.add(file.getAbsolutePath());
                }
                filePaths = videoFiles.toArray(new String[0]);
                // newest first
                Arrays.sort(filePaths, new Comparator<String>() {
                    @Override
                    public int compare(String s, String t1) {
                        // Reverses natural string order; as all paths share the directory prefix
                        // this orders by file name descending, so "vlc-..." names come before
                        // "homecare-record-..." names.
                        return s.compareTo(t1) * (-1);
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.snaped_image, container, false);
        GridView gridView = (GridView) v.findViewById(R.id.gridView);
        gridView.setAdapter(mAdapter);
        gridView.setEmptyView((TextView) v.findViewById(R.id.empty));
        return v;
    }

    /**
     * Enters delete mode; refreshing the adapter makes getView show a checkbox on every cell.
     */
    public void menu_delete() {
        isDeleting = true;
        getActivity().supportInvalidateOptionsMenu();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves delete mode and removes the ticked files at once; there is no confirmation step here.
     */
    public void menu_done() {
        isDeleting = false;
        this.getActivity().supportInvalidateOptionsMenu();
        deleteSelectedFiles();
    }

    public void menu_select_none() {
        selectedFiles.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void menu_select_all() {
        // Does nothing when no files are listed, so the selection never holds paths that are not
        // shown.
        if ((filePaths != null) && (filePaths.length != 0)) {
            Collections.addAll(selectedFiles, filePaths);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletes each selected path, then rescans; skipped entirely when nothing was listed.
     */
    private void deleteSelectedFiles() {
        if (filePaths != null) {
            for (String path : selectedFiles)
                (new File(path)).delete();
            selectedFiles.clear();
            // Clearing first matters: if the directory is now empty, loadVideoFiles leaves
            // filePaths untouched, so null makes the grid show its empty view instead of the
            // deleted names.
            filePaths = null;
            loadVideoFiles();
            mAdapter.notifyDataSetChanged();
        }
    }

    public class VideoAdapter extends BaseAdapter {
        /**
         * One params object is shared by every cell, so all thumbnails get the same fixed size.
         */
        private FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                thumbWidth,
                thumbHeight);

        @Override
        public int getCount() {
            return filePaths == null ? 0 : filePaths.length;
        }

        @Override
        public Object getItem(int position) {
            return (position < filePaths.length ?
                    filePaths[position] : null);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // New cells get a ViewHolder stored as the tag; recycled cells reuse it and skip the
            // findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        R.layout.image_item, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.image);
                holder.textView = (TextView) convertView
                        .findViewById(R.id.filename);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                holder.checkBox.setTag(filePaths[position]);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A cached entry may exist while its bitmap was already reclaimed, so both the
            // reference and its content are checked.
            SoftReference<Bitmap> ref = AppApplication.bitmapCache.get(filePaths[position]);
            Bitmap bmp = null;
            File file = new File(filePaths[position]);
            final Uri uri = Uri.fromFile(file);
            if(ref != null)
            {
                bmp = ref.get();
            }
            if(bmp == null)
            {
                try {
                    // A blank bitmap of thumbnail size holds the cell's space until the task
                    // finishes; if allocation fails, bmp stays null and the cell shows no image.
                    bmp = (Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888));
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Log.d("tltest", "OutOfMemoryError7:" + e);
                }
                // Passes the file URI for LibVLC and the raw path as the cache key and tag to
                // compare against.
                new ThumbnailCreator(holder.imageView).execute(uri.toString(),filePaths[position]);
            }
            holder.imageView.setImageBitmap(bmp);
            // ThumbnailCreator compares this tag with its own path, so a recycled cell only
            // receives the thumbnail for the file it now shows.
            holder.imageView.setTag(filePaths[position]);
            holder.imageView.setLayoutParams(layoutParams);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            String str = null;
            // The caption is the name without its prefix, e.g. "homecare-record-clip.mp4" shows
            // "clip.mp4"; a "vlc-" name without "record-" leaves the caption null.
            if(file.getName().startsWith("vlc-record-"))
            {
                str = file.getName().substring("vlc-record-".length());
            }
            else if(file.getName().startsWith("homecare-record-"))
            {
                str = file.getName().substring("homecare-record-".length());
            }
            holder.textView.setText(str);

            if (isDeleting) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setTag(filePaths[position]);
                // The listener reads the path from the checkbox tag, not from position, so it
                // follows whatever file the recycled cell currently shows.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        String filePath = (String) compoundButton.getTag();
                        if (filePath != null) {
                            if (isChecked) {
                                selectedFiles.add(filePath);
                            } else {
                                selectedFiles.remove(filePath);
                            }
                        }
                    }
                });
                // Set after the listener is attached, so the listener fires with the current
                // state; since that state equals the set's content, the add or remove changes
                // nothing.
                holder.checkBox.setChecked(selectedFiles.contains(filePaths[position]));
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView imageView;
            public TextView textView;
            public CheckBox checkBox;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    /**
     * Compute video thumbnail asynchronously
     */
    public class ThumbnailCreator extends AsyncTask<String, String, Bitmap> {
        /**
         * Target view and the path it was started for; path is set in doInBackground and checked
         * in onPostExecute.
         */
        ImageView imageView;
        String path;

        public ThumbnailCreator(ImageView view) {
            imageView = view;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            path = params[1];
            Bitmap bitmap = null;
            try {
                bitmap = Bitmap.createBitmap(thumbWidth, thumbHeight,
                        Bitmap.Config.ARGB_8888);
                byte[] data = null;
                // Asks LibVLC for a frame of the file scaled to the thumbnail size, returned as
                // raw pixel bytes or null.
                data = LibVlcUtil.getLibVlcInstance().getThumbnail
                        (params[0], thumbWidth, thumbHeight);
                if(data != null)
                {
                    // The bytes fill the ARGB_8888 bitmap directly, which needs width * height * 4
                    // bytes; e.g. 500 x 281 needs 562000.
                    bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
                    bitmap = LibVlcUtil.cropBorders(bitmap, thumbWidth, thumbHeight);
                    bitmap = ImageUtils.getRoundCornerBitmap(bitmap, 0);
                    // Only a decoded frame is cached, so a file with no frame is tried again on
                    // the next bind.
                    AppApplication.bitmapCache.put(params[1], new SoftReference<Bitmap>(bitmap));
                }
            } catch (LibVlcException e) {
                e.printStackTrace();
                ExceptionHandler.handleError(
                        getActivity(), e);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Log.d("tltest", "OutOfMemoryError6:" + e);
            }
            // Returns the blank bitmap when no frame was decoded or LibVLC failed, and null when
            // the allocation itself ran out of memory.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Skips views that were recycled for another file meanwhile, and null results.
            if (imageView != null && path != null && path.equals(imageView.getTag())) {
                if (result != null) {
                    imageView.setImageBitmap(result);
                }
            }
        }
    }

}
