/*
 * Browses the folders of a selected day in pages of 15 titles and collects their subfolders and
 * image or video files into a shared SearchFolderContents. The folder list works as a queue: each
 * subfolder found is appended and later browsed in turn by a fresh callback. A folder's running
 * child total is kept on its item between pages and compared with the server's child count to
 * choose between the next page and the next folder. When the index passes the end of the list, or
 * on failure, the fragment is told the walk has ended.
 */
package com.ValbeTec.camera.utils.upnp;

import android.app.Activity;

import com.ValbeTec.camera.fragment.TfCardFragment;
import com.ValbeTec.camera.utils.ExceptionHandler;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.utils.Log.NewLog;

import java.util.List;

import org.teleal.cling.UpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class SearchSelectDayListCallback extends Browse {
	public static final String TAG = SearchDayListBrowseCallback.class
			.getSimpleName();
	public final Activity activity;
	public final SearchFolderContents folderContents;
	public final TfCardFragment fragment;

	public SearchSelectDayListCallback(Activity activity, TfCardFragment fragment,
			SearchFolderContents selectDayContents) {

		// Server, container and page come from the folder at the current index, so the list must
		// hold an element there before a callback is built; the request starts at page times 15.
		super(selectDayContents.getCurServer(), selectDayContents.getContainer()
				.getId(), BrowseFlag.DIRECT_CHILDREN, "*",
				selectDayContents.getPage() * 15, 15L,
				new SortCriterion(true, "dc:title"));

		this.activity = activity;
		this.folderContents = selectDayContents;
		this.fragment = fragment;
	}

	@Override
	public void received(final ActionInvocation actionInvocation,
			final DIDLContent didl) {
		NewLog.debug("tltest", "SearchSelectDayListCallback received");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Starts from the total stored on this folder's item by earlier pages, not
					// from zero.
					int totalCount = folderContents
							.getImageContentItem().getCountChild();
					List<Container> globleList = didl
							.getContainers();
					for (final Container childContainer : globleList) {
						// Containers count toward the total as well as items.
						totalCount++;
						folderContents.getmCurDayFolderList()
						.add(new ImageContentItem(childContainer, folderContents.getCurServer()));	
					}
					List<Item> items = didl.getItems();
					for (Item curItem : items) {
						String title = curItem.getTitle();
						// Every item is counted toward the server's child count, but only items
						// whose title starts with "image" or "video" are kept.
						totalCount++;
						if (!title.startsWith("image") && !title.startsWith("video")) {
							continue;
						}
						folderContents.getmCurDayFileList().add(
								new ImageContentItem(curItem, folderContents.getCurServer()));
					}
					// Stored so the next page of this folder resumes counting from this total.
					folderContents.getImageContentItem().setCountChild(totalCount);
					// Compares against the server-reported child count of the same folder, since
					// the index has not moved yet. With 20 children and 15 counted, the page goes
					// up by one; after the next 5 the total is 20 and the index advances.
					if (folderContents.getCurContentCount() > totalCount) {
						int curPage = folderContents.getImageContentItem().getPage() + 1;
						folderContents.getImageContentItem().setPage(curPage);
					} else {
						folderContents.setCurFolderIndex(folderContents.getCurFolderIndex() + 1);
					}					
					// The walk ends once the index moves past the last queued folder; if only the
					// page changed, the same folder is browsed again.
					if (folderContents.getmCurDayFolderList().size() > folderContents.getCurFolderIndex()) {
						/*有需要增加的folder*/
						NewLog.debug("tltest", "received set SearchSelectDayListCallback");
						UpnpService upnpService = AppApplication.getInstance().upnpScanner.getUpnpService();
						ControlPoint controlPoint = upnpService.getControlPoint();
						controlPoint.execute(new SearchSelectDayListCallback(activity, fragment, folderContents));

					} else {
						fragment.handlerSearcSelectDayListEnd();
					}					
					
				} catch (Exception ex) {
					ExceptionHandler.handleError(AppApplication.getAppContext(), ex);
					actionInvocation
							.setFailure(new ActionException(
									ErrorCode.ACTION_FAILED,
									"Can't create list childs: " + ex, ex));
					// failure() tells the fragment that the walk ended.
					failure(actionInvocation, null);
				} 				
			}
		});
	}


	/**
	 * Browse status changes are ignored.
	 */
	@Override
	public void updateStatus(Status status) {
	}

	/**
	 * Ends the walk in the fragment with the results collected so far.
	 */
	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String s) {
		NewLog.debug("TAG", "SearchSelectDayListCallback failure");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				fragment.handlerSearcSelectDayListEnd();
			}
		});
	}

}
