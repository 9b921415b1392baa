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
import com.welvitor.homecare.entity.HelloVideo;
import com.welvitor.homecare.utils.volley.HomecareRequest;
import com.welvitor.homecare.utils.volley.ResponseHandler;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import unnamed.SharedVideoPlayClickListener;
import unnamed.VideoCheckClickListener;
import unnamed.StartPlayCameraClickListener;
import unnamed.MarkVideoReadResponseListener;

public class HelloVideoItemView extends LinearLayout {
    public static SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @InjectView(R.id.share_video_item_name)         public TextView name;
    @InjectView(R.id.shared_video_preview_item)     public NetworkImageView imageView1;
    @InjectView(R.id.shared_video_play)     		public ImageView shared_video_play;
    @InjectView(R.id.unread_tag)                   	public ImageView unread_tag;
    @InjectView(R.id.hellovideo_item_checkbox)      public CheckBox cb;
    @InjectView(R.id.start_playcamera)				public TextView start_playcamera;

    // 供外部监听类调用
    public static void markVideoRead(HelloVideoItemView view, HelloVideo thisVideo, boolean inEditMode) {
        view.markVideoRead(thisVideo, inEditMode);
    }

    public HelloVideoItemView(final Context context) {

        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_hellovideo_list, this);
        ButterKnife.inject(this);
        sf.setTimeZone(TimeZone.getDefault());
    }

    public void bind(final HelloVideo  thisHelloVideo, boolean inEditMode) {
        // The preview and unread tag are updated only for a non-null, non-empty image URL;
        // otherwise both keep their previous state.
        if(thisHelloVideo.getParams().getImageUrl()!=null && !thisHelloVideo.getParams().getImageUrl().equals(""))
        {
        	imageView1.setImageUrl(thisHelloVideo.getParams().getImageUrl(), AppApplication.getInstance().myVolley.getImageLoader());
        	if(thisHelloVideo.getIsread() == true)
        	{
        		unread_tag.setVisibility(View.GONE);
        	}
        	else
        	{
        		unread_tag.setVisibility(View.VISIBLE);
        	}
        }
      
        // Edit mode shows the delete checkbox and hides the play-camera link; normal mode does the
        // reverse.
        if (inEditMode) {
            cb.setVisibility(View.VISIBLE);
            cb.setChecked(thisHelloVideo.isToDelete());
            start_playcamera.setVisibility(View.GONE);
        } else {
            cb.setVisibility(View.GONE);
            cb.setOnCheckedChangeListener(null);
            start_playcamera.setVisibility(View.VISIBLE);
        }
        name.setText(thisHelloVideo.getContent());
       
        // Listeners are replaced on every bind, so a recycled item never acts on the previous
        // video.
        shared_video_play.setOnClickListener(new SharedVideoPlayClickListener(this, thisHelloVideo, inEditMode));
        cb.setOnClickListener(new VideoCheckClickListener(this, thisHelloVideo));
        start_playcamera.setOnClickListener(new StartPlayCameraClickListener(this, thisHelloVideo));

    }

    private void markVideoRead(HelloVideo  thisVideo, boolean inEditMode) {
        // Sends the video's oid and id; MarkVideoReadResponseListener handles the reply.
        HomecareRequest.SetiVideoRead(thisVideo.getParams().getOid(),thisVideo.getID(), new ResponseHandler("/api/notify-camera-caution", getContext(), new MarkVideoReadResponseListener(this)));
    }

}
