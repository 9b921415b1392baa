/*
 * Fills a message detail row that holds three alternative sections (shared device, notification
 * and exception) and shows one per message. bind checks action 9020 first, then category: 90 or 95
 * give the notification section with an optional Volley-loaded picture, while 20 and 41 to 43 give
 * the exception section. For any other category no branch runs, and the row keeps its previous
 * visibility and text. An exception while binding is caught, printed only when logging is on, and
 * leaves the views as far as they had been set.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.peltelin.LogSwitch;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.dialog.HelpDialog;
import com.welvitor.homecare.entity.emc.EMAction;
import com.welvitor.homecare.utils.CameraUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import lib.zte.homecare.entity.emc.EventMessage;
import lib.zte.homecare.volley.MyVolley;

public class MessageChildItemView extends LinearLayout {


    public TextView timeView;
    public TextView detailView;

    public NetworkImageView moreDetailImage;
    public MessageChildNetImageFrame imageFrame;
	public TextView titleView;

	public TextView exceptionTitleView;
	public TextView exceptionDesView;

	/**
	 * Date only, in the device's default time zone set by the constructor; used for the
	 * notification time and the exception heading.
	 */
	public final SimpleDateFormat sf = new SimpleDateFormat(
			"yyyy-MM-dd");
    public final TipDialog tipDialog;


	public final Context context;
    public LinearLayout notificationLayout;
    public RelativeLayout exceptionLayout;
    public LinearLayout shareDeviceLayout;
    public ImageView shareIcon;
    public TextView shareTitleView;
    public TextView shareDescView;
    public TextView shareStateView;

    public MessageChildItemView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        View rootView = mInflater.inflate(R.layout.item_message_center_child_detail,
                this);
        timeView = (TextView) rootView.findViewById(R.id.message_center_time);
		detailView = (TextView) rootView
				.findViewById(R.id.message_center_detail);
        moreDetailImage = (NetworkImageView)rootView.findViewById(R.id.moreDetail);
        imageFrame = (MessageChildNetImageFrame)rootView.findViewById(R.id.imgageFram);
		titleView = (TextView) rootView.findViewById(R.id.message_center_title);
		exceptionTitleView = (TextView) rootView.findViewById(R.id.exception_title);
		exceptionDesView = (TextView) rootView.findViewById(R.id.exception_des);
		notificationLayout = (LinearLayout) rootView.findViewById(R.id.notification_layout);
		exceptionLayout = (RelativeLayout) rootView.findViewById(R.id.exception_layout);

        //shared device
        shareDeviceLayout = (LinearLayout) rootView.findViewById(R.id.share_device_layout);
        shareIcon = (ImageView) rootView.findViewById(R.id.share_icon);
        shareTitleView = (TextView) rootView.findViewById(R.id.share_title);
        shareDescView = (TextView) rootView.findViewById(R.id.share_desc);
        shareStateView = (TextView) rootView.findViewById(R.id.share_state);

		sf.setTimeZone(TimeZone.getDefault());


        tipDialog = new TipDialog(context,"");
    }

    /**
     * Maps the platform number that CameraUtils derives from the serial to an icon: 2 to 6 each
     * have their own, while any other number or a failed lookup keeps the default. For example,
     * platform 5 gives the pro2k icon.
     */
    private int getCameraIconRes(String serial){
        int iconRes = R.drawable.device_camera_default_state;
        try {
            switch (CameraUtils.getCameraPlatformBySerialNum(serial)) {
                case 2:
                    iconRes = R.drawable.device_camera_memo_state;
                    break;
                case 3:
                    iconRes = R.drawable.device_camera_q_state;
                    break;
                case 4:
                    iconRes = R.drawable.device_camera_hs321_state;
                    break;
                case 5:
                    iconRes = R.drawable.device_camera_pro2k_state;
                    break;
                case 6:
                    iconRes = R.drawable.app3_camera_hs562;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            if(LogSwitch.isLogOn)
                e.printStackTrace();
        }

        return iconRes;
    }

    public void bind(final EventMessage message) {

        try {
            if(9020 == message.getAction()){ //shared device
                notificationLayout.setVisibility(GONE);
                exceptionLayout.setVisibility(GONE);
                shareDeviceLayout.setVisibility(VISIBLE);
                shareIcon.setSelected(true);
                // The message oid is used as the camera serial for the icon lookup.
                shareIcon.setImageResource(getCameraIconRes(message.getOid()));
                shareTitleView.setText(message.getTitle());
                shareDescView.setText(message.getContent());
            }else if(90 == message.getCate()|| 95 == message.getCate()){
                notificationLayout.setVisibility(VISIBLE);
                exceptionLayout.setVisibility(GONE);
                shareDeviceLayout.setVisibility(GONE);
                // The picture frame shows only when params carry picurl; the NetworkImageView
                // fetches it through the shared Volley image loader.
                if(message.getParams().containsKey("picurl")) {
                    moreDetailImage.setImageUrl(message.getParams().get("picurl"), MyVolley.getInstance().getImageLoader());
                    imageFrame.setVisibility(VISIBLE);
                }else{
                    imageFrame.setVisibility(GONE);
                }
                detailView.setText(message.getContent());
                // Multi-line here so the whole content shows, unlike the single-line detail in
                // MessageCenterChildItemView.
                detailView.setSingleLine(false);
                titleView.setText(message.getTitle());
                timeView.setText(sf.format(new Date(message.getCtime())));
            }else if(20 == message.getCate()){
                notificationLayout.setVisibility(GONE);
                exceptionLayout.setVisibility(VISIBLE);
                shareDeviceLayout.setVisibility(GONE);
                // In the exception section the heading shows the message date instead of a title.
                exceptionTitleView.setText(sf.format(new Date(message.getCtime())));
                exceptionDesView.setText(message.getContent());
                // Only TF card and NAS faults open a help dialog, with Html.fromHtml rendering
                // markup in the help text; other actions ignore the tap.
                exceptionDesView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(message.getAction() == EMAction.FAULT_TFCARD){//Tf exception
                            HelpDialog helpDialog = new HelpDialog(context,getResources().getString(R.string.tf_help_title),Html.fromHtml(getResources().getString(R.string.tf_help_desc)));
                            helpDialog.show();
                        }else if(message.getAction() == EMAction.FAULT_NAS){//nas exception
                            HelpDialog helpDialog = new HelpDialog(context,getResources().getString(R.string.nas_help_title),Html.fromHtml(getResources().getString(R.string.nas_help_desc)));
                            helpDialog.show();
                        }



                    }
                });
            }else if(41 == message.getCate() || 42 == message.getCate() || 43 == message.getCate()){
                notificationLayout.setVisibility(GONE);
                exceptionLayout.setVisibility(VISIBLE);
                shareDeviceLayout.setVisibility(GONE);
                exceptionTitleView.setText(sf.format(new Date(message.getCtime())));
                // Removes any compound drawables and any click handler left by an earlier category
                // 20 bind, so these messages show plain text with no help dialog.
                exceptionDesView.setCompoundDrawables(null,null,null,null);
                exceptionDesView.setOnClickListener(null);
                exceptionDesView.setText(message.getContent());
            }
        } catch (Exception e) {
            if(LogSwitch.isLogOn)
                e.printStackTrace();
        }
         
    }

}
