/*
 * Browses the content directory of the media server found on the LAN for the camera in the "cid"
 * intent extra, and plays a chosen video. containerStack holds the path from the root to the
 * container being listed. A container click pushes onto it, while the header row and onBackDown
 * pop it, and each of these browses the new top through a ContentBrowseActionCallback that fills
 * the adapter. Scrolling to the end of a full page fetches the next one.
 */
package com.welvitor.homecare.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.upnp.ContentBrowseActionCallback;
import com.welvitor.homecare.utils.upnp.ContentItem;

import java.util.Stack;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.model.container.Container;

public class DLNAFragment extends Fragment implements AbsListView.OnScrollListener {
	private static final String TAG = DLNAFragment.class.getSimpleName();

	/**
	 * Read from the "tfcard" intent extra, -1 when absent; onCreateView shows a message for 0, -1,
	 * 1 and 3 and goes on to browse only for other values.
	 */
	private int tfCardStatus;
	private TextView headerView;
	private ListView contentList;
	private ArrayAdapter<ContentItem> adapter;
	/**
	 * Bottom is the root container, top is the container currently listed; each entry pairs a
	 * container with the service used to browse it.
	 */
	private Stack<ContentItem> containerStack;
	/**
	 * Static, so one flag is shared by every instance; it is set before a next-page request and
	 * blocks further ones while it stays true.
	 */
	public  static boolean	isGettingData		  = false;
	/**
	 * Page number sent with each browse; reset to 0 when a container is listed from the start and
	 * incremented by onLoadMore.
	 */
	private int				pageIndex			  = 0;
	private String cameraId;
	private Device device;
	private boolean online = false;
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try{
				if(containerStack == null) return;
				// Position 0 is the "go back" header row, so a click there moves up one level, or
				// re-browses the root when the stack holds only the root.
				if(position == 0&&containerStack.size()>=1){
					if(AppApplication.getInstance().upnpScanner.getUpnpService() == null) return;
					if(containerStack.size()>=2)
						containerStack.pop();
					
					ContentItem containerItem = containerStack.peek();
					pageIndex = 0;
					AppApplication.getInstance().upnpScanner.getUpnpService().getControlPoint().execute(
							new ContentBrowseActionCallback(getActivity(), containerItem.getService(),
									containerItem.getContainer(), adapter, pageIndex));
					return;
				}
				
				// The header shifts list positions by one, so position 1 maps to adapter item 0;
				// when ContentItem.hasDotDot is set, the position is used as it is.
				ContentItem containerItem = adapter.getItem(ContentItem.hasDotDot?position:position-1);
				
				if(!containerItem.isContainer()){
					// Plays the item's first resource value and puts the player on the back stack
					// so Back removes it; an item with no resources throws and ends in the catch
					// below.
					DisplayVideoFragment videoFragment = DisplayVideoFragment.newInstance(containerItem.getItem().getResources().get(0).getValue());
					getActivity().getSupportFragmentManager().beginTransaction().add(R.id.root_container,videoFragment).addToBackStack(null).commit();
				}else{
					containerItem = containerStack.peek();
					pageIndex = 0;
					// Browses the tapped container from page 0, then pushes it with the parent's
					// service, so every level is browsed through the same ContentDirectory
					// service.
					AppApplication.getInstance().upnpScanner.getUpnpService().getControlPoint().execute(
							new ContentBrowseActionCallback(getActivity(), containerItem.getService(),
									adapter.getItem(ContentItem.hasDotDot?position:position-1).getContainer(),
									adapter, pageIndex));
					containerStack.push(new ContentItem(adapter.getItem(ContentItem.hasDotDot?position:position-1).getContainer(), containerItem.getService()));
				
				}
			}catch (Exception e) {
				e.printStackTrace();
				ExceptionHandler.handleError(getActivity(), e);
			}
		}
	};

	public static DLNAFragment newInstance() {
		return new DLNAFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		setMenuVisibility(false);
		// Keeps this instance and its navigation stack across configuration changes.
		this.setRetainInstance(true);
		cameraId = getActivity().getIntent().getStringExtra("cid");
		tfCardStatus = getActivity().getIntent().getIntExtra("tfcard", -1);
		online = getActivity().getIntent().getBooleanExtra("online", false);
		// Null when no media server is known for this camera id, which onCreateView reports as not
		// on the LAN.
		device = AppApplication.mediaServerInLan.get(cameraId);
		if(containerStack==null)
			containerStack = new Stack<>();
	}
	
	protected Container createRootContainer(Service contentDirectory) {
		Container rootContainer = new Container();
		// "0" is the object id of the root container in the UPnP ContentDirectory service.
		rootContainer.setId("0");
		rootContainer.setTitle("Content Directory on " + contentDirectory.getDevice().getDisplayString());
		return rootContainer;
	}
	 
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	 	View v = inflater.inflate(R.layout.dlna_fragment, container, false);
	 	
	 	TextView notInLanView = (TextView)v.findViewById(R.id.notInLan);
	 	// Each early return leaves the list hidden, with contentList and adapter unset, so clicks
	 	// and scrolling are never wired up.
	 	if(!online){
	 		notInLanView.setVisibility(View.VISIBLE);
	 		notInLanView.setText(R.string.dlna_camera_not_online);
	 		return v;
	 	}
	 	if(tfCardStatus==0||tfCardStatus==-1){
	 		notInLanView.setVisibility(View.VISIBLE);
	 		notInLanView.setText(R.string.dlna_unknown_tfcard);
	 		return v;
	 	}else if(tfCardStatus==1){
	 		notInLanView.setVisibility(View.VISIBLE);
	 		notInLanView.setText(R.string.dlna_no_tfcard);
	 		return v;
	 	}else if(tfCardStatus==3){
	 		notInLanView.setVisibility(View.VISIBLE);
	 		notInLanView.setText(R.string.dlna_fault_tfcard);
	 		return v;
	 	}
	 	
	 	if(device == null){
	 		notInLanView.setVisibility(View.VISIBLE);
	 		notInLanView.setText(R.string.not_in_lan);
	 		return v;
	 	}

	 	contentList = (ListView) v.findViewById(R.id.contentList);
	 	contentList.setVisibility(View.VISIBLE);
	 	headerView = (TextView)inflater.inflate(android.R.layout.simple_list_item_1, null);
	 	headerView.setText(R.string.dlna_go_back);
	 	 // The header is added before setAdapter, which older ListView versions require.
	 	 contentList.addHeaderView(headerView);
	 	 
	 	adapter = new ArrayAdapter<>(getActivity(),
	 			android.R.layout.simple_list_item_1);
	 	contentList.setAdapter(adapter);
	 	contentList.setOnItemClickListener(itemClickListener);
	 	
	 	contentList.setOnScrollListener(this);
	 	 
	 	try {
	 		Service contentDirService = device.findService(new UDAServiceType("ContentDirectory"));
			AppApplication.getInstance().upnpScanner.getUpnpService().getControlPoint().execute( new ContentBrowseActionCallback(getActivity(), contentDirService,
	 				createRootContainer(contentDirService), adapter, 0));
			// The stack is reset to the root on every view creation, so a retained instance
			// restarts browsing at the top.
			containerStack.clear();
			pageIndex = 0;
			containerStack.push(new ContentItem(createRootContainer(contentDirService), contentDirService));
		} catch (Exception e) {
			e.printStackTrace();
			ExceptionHandler.handleError(getActivity(), e);
		}
	 	return v;

	 }
	 
	 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Called by the host on Back: a stack of root, A, B becomes root, A, and A is listed again
	 * with true returned; at the root it returns false so the host handles Back itself.
	 */
	public boolean onBackDown(){
		if(containerStack==null)
			return false;
		if(containerStack.size()<2) return false;
		containerStack.pop();
		ContentItem containerItem = containerStack.peek();
		pageIndex = 0;
		AppApplication.getInstance().upnpScanner.getUpnpService().getControlPoint().execute(
				new ContentBrowseActionCallback(getActivity(), containerItem.getService(),
						containerItem.getContainer(), adapter, pageIndex));
		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		switch (view.getId()) {
		case R.id.contentList:
			// Fires only when the last row is visible, there is more than the header, and the
			// adapter holds whole 15-item pages: 30 items qualify, 37 do not, and an empty list
			// (total 1) is excluded.
			if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 1 && ((adapter.getCount()) % 15 == 0)) {
				if (!isGettingData) {
					isGettingData = true;
					Integer childCount = containerStack.peek().getContainer().getChildCount();
					// A container without a child count still loads; one with a count stops once
					// the adapter holds that many items.
					if(childCount == null || adapter.getCount()<childCount.intValue())
						onLoadMore();
				}
			}
			break;
		}
	}

	public void onLoadMore() {
		((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(true);
		ContentItem containerItem = containerStack.peek();
		AppApplication.getInstance().upnpScanner.getUpnpService().getControlPoint().execute(
				new ContentBrowseActionCallback(getActivity(), containerItem.getService(),
						containerItem.getContainer(), adapter, ++pageIndex));
	}
}
