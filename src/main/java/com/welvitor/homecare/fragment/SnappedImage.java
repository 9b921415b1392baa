/*
 * Lists the image files stored in a per-camera directory, chosen by the "cid" intent extra, and
 * shows them in a grid whose cell size follows the screen width. The file list is built once in
 * onCreate and rebuilt after each deletion. The host activity drives selection through the menu_*
 * methods: menu_delete turns on delete mode, which shows a checkbox on every cell, and menu_done
 * leaves it and deletes every path collected in selectedPaths. The static getters give helper
 * listener classes access to the path array and the selection set. The adapter is built in
 * onCreate, so onCreate must run before onCreateView.
 */
package com.welvitor.homecare.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ImageClickListener;
import unnamed.CheckedChangeListener;
import unnamed.ImageNameComparator;

/**
 * 快照
 *
 */
public class SnappedImage extends Fragment {

    private static final String TAG = SnappedImage.class.getSimpleName();
    private String[] imagePaths;
    private int itemWidth;
    private int itemHeight;
    public ImageAdapter mAdapter;
    /**
     * Holds absolute paths, so a path is counted once however many times it is checked. Changes
     * made through getSelectedPaths appear here directly.
     */
    private Set<String> selectedPaths = new HashSet<>();
    /**
     * getView reads this on every bind to decide whether checkboxes are shown, so it must be set
     * before notifyDataSetChanged.
     */
    public boolean isDeleting = false;
    private String cid;

    public static String[] getImagePaths(SnappedImage image) {
        return image.imagePaths;
    }

    public static Set getSelectedPaths(SnappedImage image) {
        return image.selectedPaths;
    }

    public static SnappedImage newInstance() {
        return new SnappedImage();
    }



    public SnappedImage() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        setMenuVisibility(false);
        setRetainInstance(true);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Two columns with 40 px removed from each side, and a 16:9 cell: a 1080 px wide screen
        // gives (1080 - 80) / 2 = 500 by 500 * 9 / 16 = 281, using integer division.
        itemWidth = (metrics.widthPixels - 40 * 2) / 2;
        itemHeight = itemWidth * 9 / 16;
        cid = getActivity().getIntent().getStringExtra("cid");
        // Must come after the size is computed, because the adapter constructor copies itemWidth
        // and itemHeight into its layout params.
        mAdapter = new ImageAdapter();
        loadImageFiles();
    }

    private void loadImageFiles() {
        File file = new File(AppApplication.fileIO.getImageFileDirectory(cid));
        if (file.isDirectory()) {
            if (!file.exists()) {
                file.mkdirs();
            }
            // When the directory holds no files, imagePaths keeps its previous value; remove()
            // sets it to null first so that an emptied folder gives zero cells.
            if (file.listFiles().length != 0) {
                List<String> imagePathList = new ArrayList<>();
                File[] files = file.listFiles();
                for (File f : files) {
                    imagePathList.add(f.getAbsolutePath());
                }
                imagePaths = imagePathList.toArray(new String[0]);
                Arrays.sort(imagePaths, new ImageNameComparator(this));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.snaped_image, container, false);
        GridView mGridView = (GridView) view.findViewById(R.id.gridView);

        mGridView.setAdapter(mAdapter);
        mGridView.setEmptyView((TextView) view.findViewById(R.id.empty));
        return view;
    }

    public void menu_delete() {
        // Invalidating the options menu lets the activity rebuild its menu for delete mode, and
        // the refresh makes every visible cell show its checkbox.
        isDeleting = true;
        getActivity().supportInvalidateOptionsMenu();
        mAdapter.notifyDataSetChanged();
    }

    public void menu_done() {
        isDeleting = false;
        getActivity().supportInvalidateOptionsMenu();
        remove();
    }

    public void menu_select_none() {
        selectedPaths.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void menu_select_all() {
        if (imagePaths != null && imagePaths.length != 0) {
            // Adds every loaded path to the set; nothing happens when no images are loaded.
            Collections.addAll(selectedPaths, imagePaths);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing while no images are loaded. Otherwise it deletes each selected file, clears the
     * selection and reloads the list from disk, so the grid shows what is actually left.
     */
    public void remove() {
        if (imagePaths != null) {
            for (String path : selectedPaths) {
                File file = new File(path);
                file.delete();
            }
            selectedPaths.clear();
            imagePaths = null;
            loadImageFiles();
            mAdapter.notifyDataSetChanged();
        }
    }


    public class ImageAdapter extends BaseAdapter {
        private FrameLayout.LayoutParams layoutParams;

        public ImageAdapter() {
            // One params object is shared by every cell's image view, so all cells get the same
            // size.
            layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        }

        /** The page this adapter belongs to (for its listeners). */
        public SnappedImage fragment() {
            return SnappedImage.this;
        }

        @Override
        public int getCount() {
            // A null array gives zero items, which makes the GridView show its empty view.
            return imagePaths == null ? 0 : imagePaths.length;
        }

        @Override
        public Object getItem(int i) {
            return i < imagePaths.length ? imagePaths[i] : null;
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id, which matches the positions used in getView.
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.image_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.textView = (TextView) convertView.findViewById(R.id.filename);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                // Only covers newly inflated rows; recycled rows get their tag reset in the delete
                // branch below.
                holder.checkBox.setTag(imagePaths[position]);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            File file = new File(imagePaths[position]);
            Uri uri = Uri.fromFile(file);
            holder.imageView.setImageURI(uri);
            holder.imageView.setLayoutParams(layoutParams);
            // A fresh listener is made on each bind so that a recycled view reports its current
            // position.
            holder.imageView.setOnClickListener(new ImageClickListener(this, position));
            String filename = null;
            // Strips a known prefix to shorten the label: "homecare-snap-abc.png" with
            // substring(14) gives "abc.png". Names without either prefix get a null label.
            if (file.getName().startsWith("vlcsnap-")) {
                filename = file.getName().substring(8);
            } else if (file.getName().startsWith("homecare-snap-")) {
                filename = file.getName().substring(14);
            }
            holder.textView.setText(filename);
            if (isDeleting) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // Recycled checkboxes still carry an earlier row's path, so the tag is reset
                // before the listener is attached.
                holder.checkBox.setTag(imagePaths[position]);
                holder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this));
                // Called after the listener is attached, so any state change it causes reaches the
                // new listener while the tag is current.
                holder.checkBox.setChecked(selectedPaths.contains(imagePaths[position]));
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
    }


}
