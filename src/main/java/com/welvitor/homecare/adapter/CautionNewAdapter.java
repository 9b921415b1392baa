/*
 * Binds mlist to a RecyclerView grid laid out by BaseSectionAdapter. Each grid position becomes
 * either a blank filler cell or an image cell for the mapped list entry. Image cells load
 * thumbnails with Glide. When the entry carries encryption info and a non-zero method, Glide loads
 * a Picture built with a session key from the device registered under oid. Days whose date is a
 * key in editorMap are in edit mode, where taps toggle the entry's check flag. On other days taps
 * open ImageViewer for the whole list, and the result comes back to CautionActivity under
 * REQUEST_DETAIL.
 */
package com.welvitor.homecare.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CautionActivity;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.glideForEncryptPicture.Picture;
import com.welvitor.homecare.utils.CameraUtils;

import java.util.ArrayList;
import java.util.HashMap;

import lib.zte.homecare.entity.DevData.Camera.Camera;

public class CautionNewAdapter extends BaseSectionAdapter{

    /**
     * Positions listed in empty_list use the filler type, and every other position is an image
     * cell.
     */
    public static final int TYPE_EMPTY=0;
    public static final int TYPE_ITEM = 1;


    public String oid;
    public boolean hasHeader;
    public final CautionActivity activity;
    public final ArrayList<PhoneImageListData> selectedImages = new ArrayList<>();
    /**
     * Keys are the date part of detailTime, the text before the first space. Only the presence of
     * a key is checked here; the Boolean value is never read.
     */
    public final HashMap<String,Boolean> editorMap =new HashMap<>();

    public CautionNewAdapter(Context context, ArrayList<PhoneImageListData> list) {
        // The context must be a CautionActivity. The list reference is stored as given, not
        // copied.
        this.activity = (CautionActivity) context;
        this.mlist = list;
    }

    /**
     * Returns the image path when thumbUrl is empty or null. Otherwise it returns the encrypted
     * thumbs address if encryption info is present, or thumbUrl if not. The emptiness test uses
     * thumbUrl in both branches.
     */
    private String getImageUrl(int position) {
        if (getList().get(position).getEmcThumbEncrypt()!=null){
            return TextUtils.isEmpty(getList().get(position).getThumbUrl()) ? getList().get(position).getImagePath() : getList().get(position).getEmcThumbEncrypt().getThumbs();
        }else {
            return TextUtils.isEmpty(getList().get(position).getThumbUrl()) ? getList().get(position).getImagePath() : getList().get(position).getThumbUrl();
        }

    }


    /**
     * Clears the flags without notifying, so callers refresh the grid afterwards.
     */
    public void cancelChecked() {
        for (int i = 0; i < getList().size(); i++) getList().get(i).setIsCheck(false);
    }

    public void clear() {
        notifyDataSetChanged();
    }

    public HashMap<String,Boolean> getEditorMap(){
        return editorMap;
    }

    /**
     * Rebuilds the grid maps when the cell count no longer equals one cell per item plus one per
     * blank. This way the maps follow changes in the size of mlist.
     */
    @Override
    public int getItemCount() {
        if(space_list.size()!=mlist.size()+empty_list.size())
            initialList();
        return space_list.size();
    }



    @Override
    public int getItemViewType(int position) {
        // empty_list values are blank counts of at least 1, so the default -1 marks a cell that is
        // not a filler.
        return empty_list.get(position, -1)!=-1?TYPE_EMPTY: TYPE_ITEM;
    }

    public ArrayList<PhoneImageListData> getList() {
        return mlist;
    }

    public String getOid() {
        return oid;
    }


    public static class MyViewHolder extends RecyclerView.ViewHolder  {
         public final RelativeLayout rellayout;
         public final CheckBox mEditBox;
         public final ImageView mImageView;
         public final TextView mTVTime;
         public final TextView mNetTime;
         public final ImageView mImagevideo;
         public final ImageView imgcorner;
        public MyViewHolder(View itemView) {
            super(itemView);
            rellayout =(RelativeLayout)itemView.findViewById(R.id.rel_layout_1);
            mImageView=(ImageView)itemView.findViewById(R.id.grid_item);
            mTVTime=(TextView) itemView.findViewById(R.id.tv_time);
            mEditBox=(CheckBox)itemView.findViewById(R.id.checkBox);
            mNetTime=(TextView)itemView.findViewById(R.id.network_time);
            mImagevideo=(ImageView)itemView.findViewById(R.id.myVeidoView);
            imgcorner=(ImageView)itemView.findViewById(R.id.imgcorner);

        }

    }

    /**
     * Filler cell inflated from item_empty; onBindViewHolder never binds anything to it.
     */
    public static class FillViewHolder extends RecyclerView.ViewHolder {
        public FillViewHolder(View itemView) {
            super(itemView);

        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Turns the grid position into a list index. Only MyViewHolder cells use it, because a
        // filler cell maps to the item before it.
        final int POSTION = getRealPosition(position);
        if (holder instanceof MyViewHolder){
            final MyViewHolder myHolder =(MyViewHolder)holder;
            int typecorner = getList().get(POSTION).getAction();
            // With method 0 the URL is loaded directly. Any other method needs a session key from
            // CameraUtils, built from the device's user data and the entry's media key. Nothing is
            // loaded when no device is registered under oid. The corner badge is set only in this
            // encrypted branch.
            if(getList().get(POSTION).getEmcThumbEncrypt() != null){
                int method = getList().get(POSTION).getEmcThumbEncrypt().getImage_encryptmethod();
                setimgCorner(myHolder.imgcorner, typecorner);
                if (method == 0) {
                    Glide.with(activity)
                            .load(getImageUrl(POSTION))
                            .placeholder(R.drawable.figure_big)
                            .error(R.drawable.figure_big_error)
                            .into(myHolder.mImageView);

                }else {

                    String url = getList().get(POSTION).getEmcThumbEncrypt().getImage_mediakey();
                    DevHost devHost = AppApplication.devHostPresenter.getDevHost(oid);
                    if (devHost!= null){
                        byte[] SessionKeyBytes = CameraUtils.getBytesSessionKey((Camera) devHost.getResideUserData(),url);
                        Glide.with(activity)
                                .from(Picture.class)
                                .load(new Picture(getImageUrl(POSTION),method,SessionKeyBytes))
                                .placeholder(R.drawable.figure_big)
                                .error(R.drawable.figure_big_error)
                                .into(myHolder.mImageView);
                    }

                }
            }else {
                Glide.with(activity)
                        .load(getImageUrl(POSTION))
                        .placeholder(R.drawable.figure_big)
                        .error(R.drawable.figure_big_error)
                        .into(myHolder.mImageView);
            }
            int type = getList().get(POSTION).getRestype();
            Double videoDuration = getList().get(POSTION).getVideoDurationTime();
            // Edit mode is decided per day: the date part of detailTime must be a key in
            // editorMap.
            if (editorMap.containsKey(getList().get(POSTION).getDetailTime().split(" ")[0])) {
                myHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is recomputed from the grid position when tapped. After
                        // toggling the flag, notifyDataSetChanged rebinds every cell so the
                        // checkbox, visible only when checked, matches the flag.
                        int index = getRealPosition(position);
                        boolean isChecked = getList().get(index).isCheck();
                        getList().get(index).setIsCheck(!isChecked);
                        myHolder.mEditBox.setVisibility(getList().get(POSTION).isCheck()?View.VISIBLE: View.GONE);
                        notifyDataSetChanged();
                    }
                });
                myHolder.mEditBox.setVisibility(getList().get(POSTION).isCheck()?View.VISIBLE: View.GONE);
                myHolder.rellayout.setVisibility(View.VISIBLE);
                // Restype 7 and 5 hide the duration text and the video icon. Restype 8 shows the
                // video icon and formats the duration as 00 followed by the whole seconds, so 42.7
                // gives 00:42, but that text view stays hidden.
                if(7 ==type){
                    myHolder.mNetTime.setVisibility(View.GONE);
                    myHolder.mImagevideo.setVisibility(View.GONE);
                }else if(8 ==type){
                    myHolder.mNetTime.setVisibility(View.GONE);
                    myHolder.mNetTime.setText(String.format("%02d:%02d",0,videoDuration.intValue()));
                    myHolder.mImagevideo.setVisibility(View.VISIBLE);
                }else if(5 ==type){
                    myHolder.mNetTime.setVisibility(View.GONE);
                    myHolder.mImagevideo.setVisibility(View.GONE);
                }
            }else {
                myHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the tapped day on the activity and hands the full list to
                        // ImageViewer through its static addData. It passes POSTION as the start
                        // index, and the activity's cid extra as oid.
                        activity.setSelectTime(getList().get(POSTION).getDetailTime().split(" ")[0]);
                        final Intent intent = new Intent(activity, ImageViewer.class);
                        intent.putExtra("type", "network");
                        intent.putExtra("canDelete", true);
                        intent.putExtra("oid",activity.getIntent().getStringExtra("cid"));
                        intent.putExtra("index", POSTION);
                        ImageViewer.addData(getList());
                        activity.startActivityForResult(intent, CautionActivity.REQUEST_DETAIL);
                    }
                });
                // Outside edit mode, restype 7 and 5 hide the whole overlay layout, while 8 shows
                // it with the video icon.
                if(7 ==type){
                    myHolder.rellayout.setVisibility(View.GONE);
                }else if(8 ==type){
                    myHolder.rellayout.setVisibility(View.VISIBLE);
                    myHolder.mNetTime.setVisibility(View.GONE);
                    myHolder.mNetTime.setText(String.format("%02d:%02d",0,videoDuration.intValue()));
                    myHolder.mImagevideo.setVisibility(View.VISIBLE);

                }else if(5 ==type){
                    myHolder.rellayout.setVisibility(View.GONE);
                }
                // INVISIBLE keeps the checkbox's space in the layout, unlike the GONE used in edit
                // mode.
                myHolder.mEditBox.setVisibility(View.INVISIBLE);
            }
            myHolder.mTVTime.setText(getList().get(POSTION).getMinute());
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==TYPE_EMPTY){
            // Both layouts are inflated with a null parent, so their root layout params are not
            // applied.
            return new FillViewHolder(View.inflate(activity,R.layout.item_empty,null));
        }else{
            return new MyViewHolder(View.inflate(activity,R.layout.caution_network_image_new,null));
        }

    }


    public boolean isHasHeader() {
        return hasHeader;
    }

    /**
     * Returns false at the first checked entry. An empty list counts as nothing checked.
     */
    public boolean isNothingChecked() {
        for (int i = 0; i < mlist.size(); i++) {
            if (mlist.get(i).isCheck()) {
                return false;
            }
        }
        return true;
    }


    public void restore() {
        notifyDataSetChanged();
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }


    public void setList(ArrayList<PhoneImageListData> mlist) {
        this.mlist = mlist;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }


    public static class HeaderViewHolder {
        public TextView mTextView;
        public ImageView mTimeView;
        public LinearLayout switch_LinearLayout;
        public LinearLayout content_LinearLayout;
        public int section;
    }

    /**
     * Maps action codes 5010, 5011 and 5015 to corner badges. Any other code, or a null view,
     * leaves the badge as it was.
     */
    public void setimgCorner(ImageView imageView, int imageResource){
        if(imageView ==null)
            return;
        if(5010 == imageResource){
            imageView.setImageResource(R.drawable.camera_album_yd_event);
        }else if( 5011 == imageResource ){
            imageView.setImageResource(R.drawable.camera_album_rt_event);
        }else if(5015 == imageResource){
            imageView.setImageResource(R.drawable.camera_album_sy_event);
        }
    }
    /**
     * Uses the same mapping as setimgCorner but returns the resource id. Codes not in the list get
     * camera_album_rt_event.
     */
    public int getDisplayCorner(int type){
        int drawableResource = R.drawable.camera_album_rt_event;
        if(5010 == type){
            drawableResource = R.drawable.camera_album_yd_event;
        }else if( 5011 == type ){
            drawableResource = R.drawable.camera_album_rt_event;
        }else if(5015 == type){
            drawableResource = R.drawable.camera_album_sy_event;
        }
        return drawableResource;
    }
    /**
     * Picks the error placeholder for an action code. It defaults to figure_error_w_s_event, which
     * is also the result for 5010.
     */
    public int getErrorID(int type){
        int drawableResource = R.drawable.figure_error_w_s_event;
        if(5010 == type){
            drawableResource = R.drawable.figure_error_w_s_event;
        }else if( 5011 == type ){
            drawableResource = R.drawable.figure_error_r_s_event;
        }else if(5015 == type){
            drawableResource = R.drawable.figure_error_s_s_event;
        }
        return drawableResource;
    }
}
