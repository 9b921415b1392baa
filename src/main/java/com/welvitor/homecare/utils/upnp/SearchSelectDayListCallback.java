/*
 * Walks the folders queued in a SearchFolderContents on the activity's UI thread, one 15-entry
 * page per browse. Subfolders found are appended to the queue, so nested folders are covered after
 * those already queued. Files whose titles start with image or video are collected. Each folder's
 * running child count decides whether to browse its next page or move on to the next folder. When
 * the queue is used up, or a browse fails, fragment.handlerSearcSelectDayListEnd() is called.
 */
package com.welvitor.homecare.utils.upnp;

import android.app.Activity;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.fragment.TfCardFragment;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.Log.NewLog;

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
	public final TfCardFragment fragment;

	public final SearchFolderContents folderContents;

	/**
	 * Reads the service, id and page of the folder at curFolderIndex, so the queue must hold an
	 * entry at that index. The offset is page*15, with at most 15 results sorted ascending by
	 * dc:title.
	 */
	public SearchSelectDayListCallback(Activity activity,
			TfCardFragment fragment, SearchFolderContents folderContents) {
		super(folderContents.getCurServer(), folderContents.getContainer()
				.getId(), BrowseFlag.DIRECT_CHILDREN, "*",
				folderContents.getPage() * 15, Long.valueOf(15),
				new SortCriterion(true, "dc:title"));
		this.activity = activity;
		this.folderContents = folderContents;
		this.fragment = fragment;
	}

	/**
	 * Ends the walk in the fragment with the results collected so far.
	 */
	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation,
			String defaultMsg) {
		NewLog.debug("TAG", "SearchSelectDayListCallback failure");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				fragment.handlerSearcSelectDayListEnd();
			}
		});
	}

	@Override
	public void received(final ActionInvocation actionInvocation,
			final DIDLContent didl) {
		NewLog.debug("tltest", "SearchSelectDayListCallback received");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Starts from the count stored on the folder item, so counts add up across its
					// pages.
					int countChild = folderContents.getImageContentItem()
							.getCountChild();
					for (Container folder : didl.getContainers()) {
						countChild++;
						folderContents.getmCurDayFolderList().add(
								new ImageContentItem(folder, folderContents
										.getCurServer()));
					}

					// Every item is counted, but only items titled image* or video* are kept.
					for (Item file : didl.getItems()) {
						String title = file.getTitle();
						countChild++;
						if (title.startsWith("image")
								|| title.startsWith("video")) {
							folderContents.getmCurDayFileList().add(
									new ImageContentItem(file, folderContents
											.getCurServer()));
						}
					}

					folderContents.getImageContentItem().setCountChild(
							countChild);

					// Example: a folder reports 20 children and page 0 returns 15. The count of 15
					// is below 20, so page 1 is browsed. That page adds 5, giving 20, and the
					// index moves to the next folder.
					if (folderContents.getCurContentCount() > countChild) {
						int page = folderContents.getImageContentItem().getPage();
						page++;
						folderContents.getImageContentItem().setPage(page);
					} else {
						folderContents.setCurFolderIndex(folderContents
								.getCurFolderIndex() + 1);
					}
					
					// The new callback reads the updated index and page, so it browses either the
					// next page of this folder or the next queued folder.
					if (folderContents.getmCurDayFolderList().size() > folderContents
							.getCurFolderIndex()) {
						NewLog.debug("tltest",
								"received set SearchSelectDayListCallback");

						AppApplication
								.getInstance()
								.upnpScanner
								.getUpnpService()
								.getControlPoint()
								.execute(
										new SearchSelectDayListCallback(
												activity, fragment,
												folderContents));
					} else {						
						fragment.handlerSearcSelectDayListEnd();
					}
				} catch (Exception ex) {
					ExceptionHandler.handleError(AppApplication.getAppContext(),
							ex);

					// Marks the invocation failed before routing it through failure(), which
					// tells the fragment the walk ended.
					actionInvocation.setFailure(new ActionException(
							ErrorCode.ACTION_FAILED,
							"Can't create list childs: " + ex, ex));
					failure(actionInvocation, null);
				}
			}
		});
	}

	@Override
	public void updateStatus(Status status) {

	}
}
