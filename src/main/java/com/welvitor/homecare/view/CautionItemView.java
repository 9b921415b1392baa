package com.welvitor.homecare.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.toolbox.NetworkImageView;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.CameraCaution;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.utils.volley.HomecareRequest;
import com.welvitor.homecare.utils.volley.ResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import unnamed.CautionImage1ClickListener;
import unnamed.CautionImage2ClickListener;
import unnamed.CautionCheckClickListener;
import unnamed.NotifyCautionResponseListener;

public class CautionItemView extends LinearLayout {
    /**
     * Shared by all instances, with a four-digit year. Each constructor resets the time zone to
     * the device default.
     */
    public static SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @InjectView(R.id.caution_item_time)         public TextView timeTV;
    @InjectView(R.id.caution_item_imageview1)   public NetworkImageView imageView1;
    @InjectView(R.id.caution_item_imageview2)   public NetworkImageView imageView2;
    @InjectView(R.id.caution_item_ic_unread)    public ImageView unread;
    @InjectView(R.id.caution_item_checkbox)     public CheckBox cb;
    private ArrayList<PhoneImageListData> phoneImages = new ArrayList<>();

    /**
     * Returns the view's own list rather than a copy, so changes by the caller alter this view's
     * state.
     */
    public static ArrayList getPhoneImages(CautionItemView view){
        return view.phoneImages;
    }

    // 供外部监听类调用
    public static void notifyCaution(CautionItemView view, CameraCaution thisCaution, boolean inEditMode) {
        view.notifyCaution(thisCaution, inEditMode);
    }

    public CautionItemView(final Context context) {

        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_caution_list, this);
        ButterKnife.inject(this);
        sf.setTimeZone(TimeZone.getDefault());
    }

    public void bind(final CameraCaution  thisCaution, boolean inEditMode) {
        // getTs is read as epoch milliseconds.
        timeTV.setText(getContext().getString(R.string.caution_type_style) + sf.format(new Date(thisCaution.getTs())));

        // Each image is set only when the URL list has a non-null entry at that index; nothing is
        // cleared otherwise. getImageurls must not return null.
        if (thisCaution.getImageurls().size() >= 1 && thisCaution.getImageurls().get(0) != null) {
            imageView1.setImageUrl(thisCaution.getImageurls().get(0), AppApplication.getInstance().myVolley.getImageLoader());
            imageView1.setOnClickListener(new CautionImage1ClickListener(this, thisCaution, inEditMode));
        }

        if (thisCaution.getImageurls().size() >= 2 && thisCaution.getImageurls().get(1) != null) {
            imageView2.setImageUrl(thisCaution.getImageurls().get(1), AppApplication.getInstance().myVolley.getImageLoader());
            imageView2.setOnClickListener(new CautionImage2ClickListener(this, thisCaution, inEditMode));
        }

        // State 1 marks the caution as unread.
        if (thisCaution.getState() == 1) {
            unread.setVisibility(View.VISIBLE);
        } else {
            unread.setVisibility(View.GONE);
        }

        if (inEditMode) {
            cb.setVisibility(View.VISIBLE);
            cb.setChecked(thisCaution.isToDelete());
        } else {
            cb.setVisibility(View.GONE);
            // The checkbox is driven by the click listener set below on every bind. The
            // checked-change listener is only ever cleared.
            cb.setOnCheckedChangeListener(null);
        }

        cb.setOnClickListener(new CautionCheckClickListener(this, thisCaution));
    }

    private void notifyCaution(CameraCaution thisCaution, boolean inEditMode) {
        HomecareRequest.notifyCaution(thisCaution.getCcid(), new ResponseHandler("/api/notify-camera-caution", getContext(), new NotifyCautionResponseListener(this, thisCaution, inEditMode)));
    }

}
