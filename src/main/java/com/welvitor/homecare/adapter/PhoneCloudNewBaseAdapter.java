/*
 * Shows cloud-stored camera images as a sectioned RecyclerView grid in which blank filler cells
 * sit between image cells. getItemCount rebuilds the inherited section layout through initialList
 * whenever space_list no longer matches mlist plus empty_list, and getItemViewType marks filler
 * cells by their presence in empty_list. onBindViewHolder maps each adapter position to an mlist
 * index with getRealPosition and loads the thumbnail through Glide, either straight from a URL or
 * through an encrypted Picture model. A tap either toggles the item's check state, when its day is
 * a key in EditorMap, or opens ImageViewer on the whole list through the fragment.
 */
package com.welvitor.homecare.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.Historicalimage;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.fragment.CloudFragment;
import com.welvitor.homecare.glideForEncryptPicture.Picture;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.EventReporter.CameraAlbumEventReporter;

import java.util.ArrayList;
import java.util.HashMap;

import lib.zte.homecare.entity.emc.EMCImageEncrypt;
import lib.zte.homecare.entity.emc.EMCThumbEncrypt;

public class PhoneCloudNewBaseAdapter extends BaseSectionAdapter {

    private boolean hasHeader;
    private final LayoutInflater inflater;
    /**
     * Passed to ImageViewer and the event reporter on a tap; it stays null until setOid is called.
     */
    private String oid;

    /**
     * The constructor casts the passed Activity to Historicalimage, so passing any other activity
     * throws ClassCastException.
     */
    private final Historicalimage activity;
    private final GridView gridView;
    private final ArrayList<PhoneImageListData> imageList = new ArrayList<PhoneImageListData>();
    public final static int TYPE_EMPTY = 0;
    public final static int TYPE_ITEM = 1;
    private final CloudFragment fragment;
    /**
     * Keys are day strings, the part of getDetailTime before the first space. Only containsKey is
     * checked, so the Boolean value is never read here; callers fill the map through getEditorMap.
     */
    private final HashMap<String, Boolean> EditorMap = new HashMap<String, Boolean>();

    public PhoneCloudNewBaseAdapter(Activity activity, ArrayList<PhoneImageListData> mlist,
                                    GridView gridView, int pageNo, CloudFragment fragment) {
        this.activity = (Historicalimage) activity;
        inflater = LayoutInflater.from(activity);
        this.gridView = gridView;
        this.mlist = mlist;
        this.fragment = fragment;
    }


    public class ItemHolder {
        public ImageView imageView;
        public LinearLayout timeLayout, lineLayout;
        public TextView textView;
    }


    /**
     * Only refreshes the views; mlist is left unchanged, and restore does the same.
     */
    public void clear() {
        notifyDataSetChanged();
    }


    public HashMap<String, Boolean> getEditorMap() {
        return EditorMap;
    }

    @Override
    public int getItemCount() {
        // A rebuild happens only when the counts disagree: with 10 images and 2 filler entries, a
        // space_list of 12 is kept, while any other size calls initialList first.
        if (space_list.size() != (mlist.size() + empty_list.size())) {
            initialList();
        }
        return space_list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The lookup returns -1 for positions that have no mapping, so any position with a stored
        // value other than -1 is a filler cell.
        if (empty_list.get(position, -1) != -1)
            return TYPE_EMPTY;
        return TYPE_ITEM;
    }

    public ArrayList<PhoneImageListData> getMlist() {
        return mlist;
    }

    public String getOid() {
        return oid;
    }

    public boolean isHasHeader() {
        return hasHeader;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Used for binding; the click listeners recompute the index from the captured adapter
        // position at click time.
        final int realPos = getRealPosition(position);
        if (holder instanceof ImageViewHolder) {
            final ImageViewHolder imageHolder = (ImageViewHolder) holder;
            imageHolder.timeView.setText(mlist.get(realPos).getMinute());
            imageHolder.networkTime.setText(mlist.get(realPos).getVedioPlayTime());
            loadThumbnail(imageHolder.gridItem, mlist.get(realPos));

            // Days present in the editor map are in selection mode: a click toggles the check state
            if (EditorMap.containsKey(mlist.get(realPos).getDetailTime().split(" ")[0])) {

                imageHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int relPos = getRealPosition(position);
                        boolean check = mlist.get(relPos).isCheck();
                        mlist.get(relPos).setIsCheck(!check);
                        // The visibility set right away is overwritten when notifyDataSetChanged
                        // rebinds every visible row.
                        imageHolder.checkBox.setVisibility(mlist.get(realPos).isCheck() ? View.VISIBLE : View.GONE);
                        notifyDataSetChanged();
                    }
                });
                // Checked items show the check box and unchecked ones hide it with GONE, so
                // unchecked items take up no space for it.
                imageHolder.checkBox.setVisibility(mlist.get(realPos).isCheck() ? View.VISIBLE : View.GONE);

            } else {
                imageHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Filler positions must not open the viewer, so the tap is ignored unless
                        // the position is an image cell.
                        if (empty_list.get(position, -1) == -1) {
                            final int relPos = getRealPosition(position);
                            imageList.clear();

                            final Intent intent = new Intent(activity, ImageViewer.class);
                            intent.putExtra("type", "network");
                            intent.putExtra("oid", getOid());
                            intent.putExtra("canDelete", true);
                            // The index is into mlist, which is the same list handed to
                            // ImageViewer.addData, so the viewer opens on the tapped image.
                            intent.putExtra("index", relPos);
                            ImageViewer.addData(mlist);
                            // Started through the fragment, so the request code 1 result comes
                            // back to the fragment rather than the activity.
                            fragment.startActivityForResult(intent, 1);
                            CameraAlbumEventReporter.setEVENT_CACloudSee(getOid());
                        }
                    }
                });

                // INVISIBLE keeps the check box's space, unlike GONE in selection mode, so the
                // cell layout differs between the two modes.
                imageHolder.checkBox.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Filler cells get a bare holder; onBindViewHolder binds only ImageViewHolder instances,
        // so these stay blank.
        if (viewType == TYPE_EMPTY) {
            return new EmptyViewHolder(View.inflate(activity, R.layout.item_empty, null));
        } else {
            return new ImageViewHolder(View.inflate(activity, R.layout.phone_network_image_new, null));
        }
    }

    public void restore() {
        notifyDataSetChanged();
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public void setMlist(ArrayList<PhoneImageListData> mlist) {
        this.mlist = mlist;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    /**
     * Uses the thumbnail's encryption info when present and otherwise falls back to the full
     * image's. When both are null, the URL is empty and the method is 0, so a plain load is
     * attempted.
     */
    private void loadThumbnail(ImageView v, PhoneImageListData photo) {
        if ((v == null) || (photo == null)) {
            return;
        }

        EMCImageEncrypt emcImageEncrypt;
        EMCThumbEncrypt emcThumbEncrypt = photo.getEmcThumbEncrypt();
        String url;
        String mediaKey = "";
        int encryptMethod = 0;
        if (null == emcThumbEncrypt) {
            emcImageEncrypt = photo.getEmcImageEncrypt();
            url = "";
            if (null != emcImageEncrypt) {
                encryptMethod = emcImageEncrypt.getImage_encryptmethod();
                mediaKey = emcImageEncrypt.getImage_mediakey();
                url = emcImageEncrypt.getImageurl();
            }
        } else {
            encryptMethod = emcThumbEncrypt.getImage_encryptmethod();
            mediaKey = emcThumbEncrypt.getImage_mediakey();
            url = emcThumbEncrypt.getThumbs();
        }

        // A method of 0 means a plain URL load; any other value wraps the URL, the method and a
        // session key in a Picture so Glide loads it as that model type.
        if (encryptMethod == 0) {
            Glide.with(activity).load(url).asBitmap().placeholder(R.drawable.figure_big).error(R.drawable.figure_big_error).into(v);
        } else {
            // The key comes from the item's camera and the media key of whichever encryption
            // object was chosen above.
            byte[] bytesSessionKey = CameraUtils.getBytesSessionKey(photo.getCamera(), mediaKey);
            Picture picture = new Picture(url, encryptMethod, bytesSessionKey);
            Glide.with(activity).from(Picture.class).asBitmap().placeholder(R.drawable.figure_big).error(R.drawable.figure_big_error).load(picture).into(v);
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public final ImageView gridItem;
        public final ImageView videoView;
        public final TextView networkTime;
        public final TextView timeView;
        public final CheckBox checkBox;
        public final LinearLayout contentLayout;

        public ImageViewHolder(View itemView) {
            super(itemView);
            gridItem = (ImageView) itemView.findViewById(R.id.grid_item);
            videoView = (ImageView) itemView.findViewById(R.id.myVeidoView);
            networkTime = (TextView) itemView.findViewById(R.id.network_time);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.content_layout);
        }
    }


    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
