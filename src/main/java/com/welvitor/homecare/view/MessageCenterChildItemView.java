/*
 * Renders one message row in a grouped message list. The constructor inflates the layout, wires a
 * right-side swipe-out panel holding archive and delete, and routes taps to an
 * OnChildItemListener. bind fills title, detail, time, icon and unread dot from an EventMessage
 * and records the group and child positions that every click later reports. The icon is chosen
 * first by action code, then by category; detection and interaction messages load a possibly
 * encrypted snapshot through Glide in loadThumbnail. bind resets swipe enabling, button visibility
 * and open state each time, so one view can be bound again to another message.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.entity.emc.EMAction;
import com.welvitor.homecare.entity.emc.EMCate;
import com.welvitor.homecare.glideForEncryptPicture.Picture;
import com.welvitor.homecare.ui.homehost.HomeHostMessageActivity;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.MessageCenterController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.emc.EMCImageEncrypt;
import lib.zte.homecare.entity.emc.EMCThumbEncrypt;
import lib.zte.homecare.entity.emc.EventMessage;

public class MessageCenterChildItemView extends LinearLayout {

    public SwipeLayout swipeLayout;
    public LinearLayout bottomWrapper;
    public TextView archiveView;
    public TextView deleteView;
    public TextView titleView;
    public ImageView imageView;
    public TextView timeView;
    public TextView detailView;
    
	/**
	 * Formats the creation time as date plus hours and minutes; the constructor sets the device's
	 * default time zone, and bind passes ctime to Date, so ctime is taken as milliseconds since
	 * the epoch.
	 */
	public final SimpleDateFormat sf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	/**
	 * Group and child indexes from the last bind; the click handlers read them at tap time, so
	 * rebinding changes what they report without new listeners.
	 */
	public int parentPosition;
	public int childPosition;
	/**
	 * May be null; taps are then ignored, except that archive still closes the swipe.
	 */
	public OnChildItemListener listener;
	public Context context;

	public MessageCenterChildItemView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        // With this as root the layout is attached to this LinearLayout and this is returned, so
        // the lookups below find the views in the item itself.
        View rootView = mInflater.inflate(R.layout.item_message_center_child,
                this);
        imageView = (ImageView) rootView.findViewById(R.id.local_img);
		titleView = (TextView) rootView.findViewById(R.id.message_center_title);
        timeView = (TextView) rootView.findViewById(R.id.message_center_time);
		detailView = (TextView) rootView
				.findViewById(R.id.message_center_detail);
        swipeLayout = (SwipeLayout) rootView.findViewById(R.id.swipeLy);
        bottomWrapper = (LinearLayout) rootView.findViewById(R.id.bottom_wrapper);
        archiveView = (TextView) rootView.findViewById(R.id.archive);
        deleteView = (TextView) rootView.findViewById(R.id.delete);
		
		sf.setTimeZone(TimeZone.getDefault());

        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // The bottom wrapper, holding archive and delete, is revealed from the right edge as the
        // surface is dragged.
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, bottomWrapper);
        // Only taps on the row surface, not on the revealed buttons, report the row as clicked.
        swipeLayout.getSurfaceView().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onChildClicked(parentPosition, childPosition);
				}
			}
		});
        archiveView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The swipe is closed before archive is reported; the delete handler leaves it
                // open until close or the next bind.
                close();
                if(listener != null) {
                    listener.onArchiveClicked(parentPosition, childPosition);
                }
            }
        });
        deleteView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDelClicked(parentPosition, childPosition);
                }
            }
        });
    }

    /**
     * Takes the thumbnail source from the thumb-encrypt data first, then from the image-encrypt
     * data. With neither, the URL stays empty and method 0 sends it to Glide as a plain image with
     * the placeholder. An encrypted image needs the device named by "oid". If that device is not
     * found, nothing is loaded and the view shows the placeholder.
     */
    private void loadThumbnail(EventMessage msg, ImageView imageView){
		// Empty when the message params carry no oid.
		String oid = "";
		if( msg.getParams().containsKey("oid") ){
			oid = msg.getParams().get("oid");
		}
    	int Image_encryptmethod = 0;
		String imageUrl="";
		String mediakey="";
		EMCThumbEncrypt eMCThumbEncrypt = msg.getEMCThumbEncrypt();
         if( null!= eMCThumbEncrypt ){
        	 //encrypted thumbnail.
        	 Image_encryptmethod = eMCThumbEncrypt.getImage_encryptmethod();
   	  		imageUrl = eMCThumbEncrypt.getThumbs();
   	  		mediakey = eMCThumbEncrypt.getImage_mediakey();
         }else{
        	 EMCImageEncrypt eMCImageEncrypt = msg.getEMCImageEncrypt();
        	 if( null != eMCImageEncrypt ){
            	 Image_encryptmethod = eMCImageEncrypt.getImage_encryptmethod();
         		imageUrl = eMCImageEncrypt.getImageurl();
         		mediakey = eMCImageEncrypt.getImage_mediakey();
        	 }
         }
         // Method 0 is loaded as a plain URL; any other value needs a session key from the device.
         if(0==Image_encryptmethod){
        	 //normal thumb.
        	 Glide.with(context).load(imageUrl).placeholder(R.drawable.figure_big).into(imageView);
         }else{//need decrypt.
        	DevHost dev = AppApplication.devHostPresenter.getDevHost(oid);
        	if(null != dev ){
        		// The device's resident user data is cast to Camera, and its session key for this
        		// media key travels with the URL and method in Picture for the Glide load.
        		Camera camera = (Camera)dev.getResideUserData();
        		byte[] sessionkey = CameraUtils.getBytesSessionKey(camera, mediakey);
				Picture img2 = new Picture(imageUrl,Image_encryptmethod,sessionkey);
        		Glide.with(context).from(Picture.class).load(img2).placeholder(R.drawable.figure_big).into(imageView);
        	}else{
        		// Clearing cancels any Glide request still pending on this view, so an image from
        		// an earlier bind cannot replace the placeholder.
        		Glide.clear(imageView);
        		imageView.setImageResource(R.drawable.figure_big);
        	}
         }
    }    
    
    public void bind(EventMessage event, int parent, int child
    		, OnChildItemListener listener) {
		// Positions and listener are stored before the null check, so a null event still updates
		// what clicks report while the other views keep their earlier content.
		parentPosition = parent;
		childPosition = child;
		this.listener = listener;
    	if( null == event ){
    		return;
    	}    	
		// Action 9020 shows the title carried in the message; every other action gets one built by
		// MessageCenterController.
		if (9020 == event.getAction()) {
			titleView.setText(event.getTitle());
		} else {
			titleView.setText(MessageCenterController.getActionTitle(event));
		}
    	detailView.setText(event.getContent());
        detailView.setSingleLine(true);
        // Turned back on each bind because the NOTICE category branch turns swiping off and this
        // view may have shown such a message before.
        swipeLayout.setSwipeEnabled(true);
        // Listed lock and sharing actions map straight to fixed icons; any other action falls to
        // the default branch, which chooses by category.
        switch (event.getAction()) {
            case EMAction.FAULT_LOCK_LOWPOWER:
            case EMAction.FAULT_LOCK_LOWPOWER_INFO:
                imageView.setImageResource(R.drawable.dianliang);
                break;
            case EMAction.FAULT_LOCK_POWER_LOST_FAST:
                imageView.setImageResource(R.drawable.news_low_battery);
                break;
            case EMAction.BREAKIN_LOCK_OPEN:
            case EMAction.BREAKIN_LOCK_OPEN_1:
                imageView.setImageResource(R.drawable.news_door_lock_being_pried);
                break;
            case EMAction.WARN_LOCK_ATTACK:
            case EMAction.WARN_LOCK_PASS_ATTACK:
                imageView.setImageResource(R.drawable.news_password_attack);
                break;
            case EMAction.WARN_LOCK_NOT_HOME:
                imageView.setImageResource(R.drawable.news_not_arriving_home_ontime);
                break;
            case EMAction.WARN_LOCK_OPEN_INSIDE:
                imageView.setImageResource(R.drawable.neikaimen);
                break;
            case EMAction.LOCK_NOT_SECURED:
                imageView.setImageResource(R.drawable.weiguanhao);
                break;
            case EMAction.LOCK_GO_HOME:
                imageView.setImageResource(R.drawable.news_safe_home);
                break;
            case EMAction.FAULT_LOCK_SIGNAL:
                imageView.setImageResource(R.drawable.xinhao);
                break;
			case EMAction.NOTICE_SHARED_DEVICE:
                imageView.setImageResource(R.drawable.system_news_sb);
				break;
            default:
                int cate = event.getCate();
                switch (cate) {
                    // device exceptions
                    case EMCate.FAULT:
                        imageView.setImageResource(R.drawable.equipment_news);
                        break;
                    case EMCate.GAS:
                        imageView.setImageResource(R.drawable.figure_big);
                        break;
                    // firmware upgrade
                    case EMCate.UPGRADE:
                        imageView.setImageResource(R.drawable.firmware_upgrade);
                        break;
                    // system messages
                    case EMCate.NOTICE:
                        // System notices cannot be swiped open, so their archive and delete
                        // buttons are never reached.
                        swipeLayout.setSwipeEnabled(false);
                        imageView.setImageResource(R.drawable.system_news);
                        break;

					case EMCate.FAMILY_CONCERN:
						imageView.setImageResource(R.drawable.messagecenterfocus);
						break;
                    //camera alarm.
					case EMCate.ADVERT:
						// Advert icons come from the picurl parameter, with the generic
						// placeholder shown while loading.
						String serviceUrl = event.getParams().get("picurl");
						Glide.with(context).load(serviceUrl).placeholder(R.drawable.figure_big).into(imageView);
						break;
						
					case EMCate.ADMIN_PASSWORD:
						imageView.setImageResource(R.drawable.messagecenterpassword);
						break;
					case EMCate.WIFI_PASSWORD:
						imageView.setImageResource(R.drawable.messagecentercrack);
						break;						
					case EMCate.DETECTION:
					case EMCate.INTERACT:
						loadThumbnail(event,imageView);
						break;					
					case EMCate.HOMEHOST:
						imageView.setImageResource(HomeHostMessageActivity.actionToImage(event.getAction()));
						break;
                    default:
                        imageView.setImageResource(R.drawable.figure_big);
                        break;
                }
                break;
        }

		// The unread dot is added here and removed below for read messages; setCompoundDrawables
		// draws with the bounds as given, so they are first set to the drawable's minimum size.
		Drawable drawable = getResources().getDrawable(
				R.drawable.message_unread_dot);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		titleView.setCompoundDrawables(null, null, drawable, null);

		//hide the archive button and the unread dot if the message is read.
		if (event.getAtime() != 0) {
			archiveView.setVisibility(View.GONE);
			titleView.setCompoundDrawables(null, null, null, null);
		} else {
			// Set in both branches because an earlier bind may have hidden the button.
			archiveView.setVisibility(VISIBLE);
		}

		//these actions can be neither archived nor deleted.
		if (event.getAction() == EMAction.NOTICE_WITH_URL
				|| event.getAction() == EMAction.ADVERT) {
			archiveView.setVisibility(View.GONE);
			deleteView.setVisibility(View.GONE);
		} else {
			// Archive keeps whatever the read check chose; for example an unread message with
			// another action shows both buttons, while an ADVERT action shows neither.
			deleteView.setVisibility(VISIBLE);
		}

		timeView.setText(sf.format(new Date(event.getCtime())));
        // Each bind ends closed, so a row bound to a new message never starts swiped open.
        close();
    }

   
    public void close() {
        swipeLayout.close();
    }
    
    /**
     * True only for the Open status; any other status counts as not open.
     */
    public boolean isOpen(){
    	return swipeLayout.getOpenStatus() == SwipeLayout.Status.Open;
    }

	/**
	 * Callbacks for the three tap targets, each given the positions stored by the last bind.
	 */
	public interface OnChildItemListener{
		void onChildClicked(int parent, int child);
        void onArchiveClicked(int parent, int child);
        void onDelClicked(int parent, int child);
	}
}
