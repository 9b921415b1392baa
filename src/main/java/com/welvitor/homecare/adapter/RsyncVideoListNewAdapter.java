/*
 * Shows a grid of synced photos and videos in a RecyclerView, mixing placeholder "empty" rows with
 * item rows whose layout comes from the base section adapter. Binding picks a thumbnail by
 * resource type: type 6 loads a small bitmap on the spot, type 1 starts a background
 * ThumbnailCreator, and other types show a fixed placeholder. All thumbnails go through the shared
 * NativeImageLoader memory cache, keyed by file path. A day whose date key is in editorMap is in
 * selection mode, where taps toggle the item's check flag; on other days a tap opens ImageViewer
 * on the list and pauses the fragment's file sync.
 */
package com.welvitor.homecare.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.Historicalimage;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.fragment.RsyncImageVideoFragment;
import com.welvitor.homecare.utils.EventReporter.CameraAlbumEventReporter;
import com.welvitor.homecare.utils.ImageUtils;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.NativeImageLoader;
import com.welvitor.homecare.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.videolan.libijk.IJKUtils;

/**
 * Positions map to list entries through the base class's getRealPosition, so item positions differ
 * from mlist indexes whenever empty rows come first.
 */
public class RsyncVideoListNewAdapter extends BaseSectionAdapter {
	public static final int VIEW_TYPE_EMPTY = 0;
	public static final int VIEW_TYPE_ITEM = 1;
	public final Historicalimage activity;
	public final LayoutInflater inflater;
	public final ArrayList<PhoneImageListData> items = new ArrayList();
	/**
	 * Keys are the date part of an item's detail time. Only the key's presence is checked while
	 * binding; the Boolean value is never read here.
	 */
	public final HashMap<String, Boolean> editorMap = new HashMap();
	/**
	 * Only stored and returned for callers; binding decides selection mode from editorMap, not
	 * from this flag.
	 */
	public boolean hasEdit;
	public final RsyncImageVideoFragment fragment;
	public boolean isDeleting;
	
	/**
	 * The activity must be a Historicalimage, or the cast throws ClassCastException. The list is
	 * copied, so later changes to the caller's list are not seen.
	 */
	public RsyncVideoListNewAdapter(Activity activity, ArrayList<PhoneImageListData> mlist, RsyncImageVideoFragment fragment)
	{
		this.activity = ((Historicalimage)activity);
		this.inflater = LayoutInflater.from(activity);
		setMlist(mlist);
		this.fragment = fragment;
	}
	
	public void clear() {
		notifyDataSetChanged();
	}
	
	public HashMap<String, Boolean> getEditorMap()
	{
		return this.editorMap;
	}
	
	/**
	 * If the position table no longer has one entry per item plus one per empty row, it is rebuilt
	 * before counting. With 5 items and 2 empty rows, a table of 6 triggers initialList().
	 */
	@Override
	public int getItemCount()
	{
		if (space_list.size() != mlist.size() + empty_list.size()) {
			initialList();
		}
		return space_list.size();
	}
	
	/**
	 * A position found in empty_list gets VIEW_TYPE_EMPTY; every other position is VIEW_TYPE_ITEM.
	 */
	@Override
	public int getItemViewType(int position)
	{
		return empty_list.get(position, -1) != -1 ? 0 : 1;
	}
	
	public ArrayList<PhoneImageListData> getMlist()
	{
		return this.mlist;
	}
	
	public boolean isHasEdit()
	{
		return this.hasEdit;
	}
	
	/**
	 * Empty rows need no binding. For item rows, the adapter position is turned into an mlist
	 * index first.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holderImpl, int position)
	{
		final int realPosition = getRealPosition(position);
		if ((holderImpl instanceof ItemViewHolder)) {
			final ItemViewHolder holder = (ItemViewHolder)holderImpl;
			// The tag records which file this recycled view is showing, so a late ThumbnailCreator
			// result can tell whether it still applies.
			holder.image.setTag(getMlist().get(realPosition).getImagePath());
			
			String monthtime;
			if (getMlist().get(realPosition).getMinute() != null) {
				holder.timeText.setText(getMlist().get(realPosition).getMinute());
			}
			// Type 6 decodes a small bitmap on the UI thread when the cache misses, then caches
			// it. A failed decode falls back to the placeholder.
			if (getMlist().get(realPosition).getRestype() == 6) {
				holder.videoIcon.setVisibility(View.VISIBLE);
				holder.networkTimeText.setText(getMlist().get(realPosition).getVedioPlayTime());
				monthtime = getMlist().get(realPosition).getImagePath();
				Bitmap bitmap_small = NativeImageLoader.getInstance().getBitmapFromMemCache(monthtime);
				if (bitmap_small == null) {
					holder.image.setTag(monthtime);
					bitmap_small = Utils.getLoacalBitmapSmall(monthtime, true);
					
					NativeImageLoader.getInstance().addBitmapToMemoryCache(monthtime, bitmap_small);
				}
				if (bitmap_small != null) {
					holder.image.setImageBitmap(bitmap_small);
				} else {
					holder.image.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.figure_big));
				}
			} else if (getMlist().get(realPosition).getRestype() == 1) {
				holder.videoIcon.setVisibility(View.VISIBLE);
				holder.networkTimeText.setText(getMlist().get(realPosition).getVedioPlayTime());
				// Type 1 shows the placeholder at once and builds the real thumbnail off the UI
				// thread.
				Bitmap bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(getMlist().get(realPosition).getImagePath());
				if (bitmap == null) {
					holder.image.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.figure_big));
					File mFile = new File(getMlist().get(realPosition).getImagePath());
					Uri mUri;
					// Below Android N a plain file Uri is used; from N on, a FileProvider content
					// Uri is used.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
						mUri = Uri.fromFile(mFile);
					} else {
						mUri = FileProvider.getUriForFile(this.activity, "com.welvitor.homecare.adapter.fileprovider", mFile);
					}
					
					// params[0] is the Uri string and params[1] is the file path. The task reads
					// frames from the path.
					new ThumbnailCreator(holder.image, getMlist().get(realPosition).getImagePath()).execute(new String[] { mUri.toString(), getMlist().get(realPosition).getImagePath() });
				} else {
					holder.image.setImageBitmap(bitmap);
				}
			} else {
				// Other types hide the video icon and duration and show only the placeholder.
				holder.videoIcon.setVisibility(View.INVISIBLE);
				holder.networkTimeText.setText("");
				holder.image.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.figure_big));
			}
			// For a detail time such as "day time", the key is "day", the text before the first
			// space.
			if (this.editorMap.containsKey(getMlist().get(realPosition).getDetailTime().split(" ")[0])) {
				// 0 is VISIBLE and 4 is INVISIBLE. A checked item shows the checkbox in place of
				// the duration text.
				holder.checkBox.setVisibility(getMlist().get(realPosition).isCheck() ? 0 : 4);
				holder.networkTimeText.setVisibility(getMlist().get(realPosition).isCheck() ? 4 : 0);
				
				holder.contentLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						// The flag flips on the shared PhoneImageListData object. The list copy is
						// shallow, so holders of the same objects see the change.
						boolean currentState = getMlist().get(realPosition).isCheck();
						getMlist().get(realPosition).setIsCheck(!currentState);
						holder.checkBox.setVisibility(getMlist().get(realPosition).isCheck() ? 0 : 4);
						holder.networkTimeText.setVisibility(getMlist().get(realPosition).isCheck() ? 4 : 0);
						RsyncVideoListNewAdapter.this.notifyDataSetChanged();
					}
				});
			} else {
				holder.checkBox.setVisibility(View.INVISIBLE);
				holder.networkTimeText.setVisibility(View.VISIBLE);
				
				holder.contentLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						// The viewer opens at realPosition in the list handed over through the
						// static addData. Its result comes back under DELETE_RSYNC_FILES.
						Intent dataIntent = new Intent(activity, ImageViewer.class);
						dataIntent.putExtra("type", "rsync");
						
						dataIntent.putExtra("index", realPosition);
						ImageViewer.addData(getMlist());
						activity.startActivityForResult(dataIntent, RsyncImageVideoFragment.DELETE_RSYNC_FILES);
						fragment.stopRsyncGetFile();
						fragment.isBackFromVideoView = true;
						// Any failure in event reporting, such as no chosen camera, is swallowed
						// so the viewer still opens.
						try
						{
							CameraAlbumEventReporter.setEVENT_CATFSee(AppApplication.ChosedCamera.getOid());
						} catch (Exception e) {
							if (LogSwitch.isLogOn) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// viewType 0 is VIEW_TYPE_EMPTY.
		if (viewType == 0) {
			return new EmptyViewHolder(View.inflate(this.activity, R.layout.item_empty, null));
		}
		
		View view = View.inflate(this.activity, R.layout.phone_image_list_new_item, null);
		
		return new ItemViewHolder(view);
	}
	
	/**
	 * Only triggers a full rebind; no data is changed.
	 */
	public void restore() {
		notifyDataSetChanged();
	}
	
	public void setHasEdit(boolean hasEdit)
	{
		this.hasEdit = hasEdit;
	}
	
	/**
	 * Copies into a new ArrayList; the items themselves are shared.
	 */
	public void setMlist(ArrayList<PhoneImageListData> mlist)
	{
		this.mlist = new ArrayList(mlist);
	}
	
	public class EmptyViewHolder extends RecyclerView.ViewHolder
	{
		public EmptyViewHolder(View itemView) {
			super(itemView);
		}
	}
	
	/**
	 * Holds the row's views, found once so binding skips lookups.
	 */
	public class ItemViewHolder
			extends RecyclerView.ViewHolder
	{
		public final ImageView image;
		
		public final CheckBox checkBox;
		
		public final RelativeLayout bottomBar;
		
		public final TextView networkTimeText;
		
		public final TextView timeText;
		public final ImageView videoIcon;
		public final LinearLayout contentLayout;
		
		public ItemViewHolder(View itemView)
		{
			super(itemView);
			this.image = ((ImageView)itemView.findViewById(R.id.grid_item));
			this.image.setVisibility(View.VISIBLE);
			this.checkBox = ((CheckBox)itemView.findViewById(R.id.checkBox));
			this.videoIcon = ((ImageView)itemView.findViewById(R.id.myVeidoView));
			this.bottomBar = ((RelativeLayout)itemView.findViewById(R.id.phone_bottom_back));
			this.timeText = ((TextView)itemView.findViewById(R.id.tv_time));
			this.networkTimeText = ((TextView)itemView.findViewById(R.id.network_time));
			this.contentLayout = ((LinearLayout)itemView.findViewById(R.id.contentLayout));
		}
	}
	
	/**
	 * Builds an 800x450 video thumbnail off the UI thread and hands it to the row's ImageView if
	 * that view still shows the same file.
	 */
	public class ThumbnailCreator extends AsyncTask<String, String, Bitmap> {
		public final ImageView imageView;
		public final String imagePath;
		
		public ThumbnailCreator(ImageView imageView, String imagePath) {
			this.imageView = imageView;
			this.imagePath = imagePath;
		}
		
		@Override
		public Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				// This blank bitmap is the result when no frame can be read from the video.
				bitmap = Bitmap.createBitmap(800, 450, Bitmap.Config.ARGB_8888);
				Bitmap frame = ImageUtils.createVideoThumbnail(params[1]);
				if (frame != null) {
					bitmap = Bitmap.createScaledBitmap(frame, 800, 450, true);
				}
				// The frame is scaled to 800x450, has its borders cropped, and passes through the
				// round-corner step with a radius of 0.
				bitmap = IJKUtils.cropBorders(bitmap, 800, 450);
				bitmap = ImageUtils.getRoundCornerBitmap(bitmap, 0.0F);
				// This entry is keyed by the Uri string; the path-keyed entry that binding looks
				// up is added in onPostExecute.
				NativeImageLoader.getInstance().addBitmapToMemoryCache(params[0], bitmap);
			} catch (OutOfMemoryError e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
				NewLog.debug("tltest", "OutOfMemoryError10:" + e);
			}
			return bitmap;
		}
		
		@Override
		public void onPostExecute(Bitmap bitmap) {
			if ((imageView != null) && (bitmap != null)) {
				// If the view was recycled for another file, its tag differs and the bitmap is
				// only cached, not shown.
				if (imagePath.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
				// Caching under the path lets the next bind of this file skip the task.
				NativeImageLoader.getInstance().addBitmapToMemoryCache(imagePath, bitmap);
			}
		}
	}
}
