/*
 * A list item view for one shared camera. The constructor inflates the item layout into this view
 * and finds the name, preview image and play button. bind then fills these from one SharedCamera
 * and sets the play button to open VideoSquarePlayerActivity with that camera's stream details.
 * Because bind overwrites the image, name and click listener each time, a recycled view shows only
 * the camera it was last bound to.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welvitor.homecare.R;
import org.videolan.vlc.gui.video.VideoSquarePlayerActivity;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import lib.zte.homecare.entity.SharedCamera;
import lib.zte.homecare.volley.MyVolley;

public class VideoSquareItemView extends LinearLayout{
	public TextView name;
	public NetworkImageView imageView1;
	public ImageView shared_video_play;
	public final SimpleDateFormat sf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	public VideoSquareItemView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);		
		// Passing this as the root attaches the inflated layout to this LinearLayout and returns
		// this, so the lookups below search the new children.
		View view = inflater.inflate(R.layout.item_videosquare_list, this);
		name = (TextView) view.findViewById(R.id.share_video_item_name);
		imageView1 = (NetworkImageView) view.findViewById(R.id.shared_video_preview_item);
		shared_video_play=(ImageView) view.findViewById(R.id.shared_video_play);
		sf.setTimeZone(TimeZone.getDefault());
	}
	public void bind(final SharedCamera camera){
		// A null or empty URL skips the load and clears the preview, so no earlier image remains.
		if (!TextUtils.isEmpty(camera.getImageurl())) {
			imageView1.setImageUrl(camera.getImageurl(),
					MyVolley.getInstance().getImageLoader());
		} else {
			imageView1.setImageUrl(null, MyVolley.getInstance().getImageLoader());
		}
		name.setText(camera.getName());
		
		// The listener captures the camera given to this call; a later bind replaces it, so a
		// reused view opens the current camera.
		shared_video_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extras carry the camera's stream URL, name, share link, preview image URL
				// and profile under these string keys.
				Intent intent = new Intent(VideoSquareItemView.this.getContext(),
						VideoSquarePlayerActivity.class);
			    intent.putExtra("rtmp_url", camera.rtmpurl());
			    intent.putExtra("square_name", camera.getName());
				intent.putExtra("shared_url", camera.getSharedUrl());
				intent.putExtra("picture_url", camera.getImageurl());
				intent.putExtra("profile", camera.getProfile());			
				VideoSquareItemView.this.getContext().startActivity(intent);
			}
		});
	}
}
