/*
 * Walks a UPnP content directory in pages of 15 titles to collect the day folders under its Image
 * and Video containers. Each response is handled on the UI thread. First a lone SD or USB mount
 * container is entered. Then the Image and Video roots are queued in the shared
 * SearchFilesContents, and each root's children are recorded in folder lists, with parseable day
 * titles added to the day map. A response that needs another page or another root starts a fresh
 * callback built from the updated shared state, so each browse reads the page and container set by
 * the one before it. When no browse remains, or on any failure, the fragment is told to search the
 * selected day.
 */
package com.ValbeTec.camera.utils.upnp;

import android.app.Activity;

import com.ValbeTec.camera.fragment.TfCardFragment;
import com.ValbeTec.camera.utils.ExceptionHandler;
import com.peltelin.LogSwitch;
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

public class SearchDayListBrowseCallback extends Browse {
	public static final String TAG = SearchDayListBrowseCallback.class
			.getSimpleName();
	/**
	 * Used to post work to the UI thread and handed on to each follow-up callback.
	 */
	public final Activity activity;
	/**
	 * Shared, mutable state of the whole walk; each follow-up callback receives this same
	 * instance.
	 */
	public final SearchFilesContents filesContents;
	public final TfCardFragment fragment;

	public SearchDayListBrowseCallback(Activity activity, TfCardFragment fragment,
			SearchFilesContents filesContents) {

		// Server, container and page are read from the current item of filesContents when the
		// callback is built, so that item must be updated before a follow-up is constructed. The
		// request asks for at most 15 direct children, sorted ascending by dc:title, starting at
		// page times 15; page 2 starts at child 30.
		super(filesContents.getCurServer(), filesContents.getContainer()
				.getId(), BrowseFlag.DIRECT_CHILDREN, "*",
				filesContents.getPage() * 15, 15L,
				new SortCriterion(true, "dc:title"));

		this.activity = activity;
		this.filesContents = filesContents;
		this.fragment = fragment;
	}

	@Override
	public void received(final ActionInvocation actionInvocation,
			final DIDLContent didl) {
		// Everything below, including reading the response, changing filesContents and notifying
		// the fragment, runs as one task on the UI thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					List<Container> globleList = didl
							.getContainers();
					// Set when this response holds an Image or Video root; the paging step then
					// treats none of the current root's children as covered yet.
					boolean foundRoot = false;
					for (final Container childContainer : globleList) {
						// A root found here makes the first queued root the current item again and
						// resets the list index to 0, whichever root this response holds.
						if ("Image".equals(childContainer.getTitle())) {/*图片*/
							foundRoot = true;
							filesContents.setCurStep(1);
							filesContents.setCurListIndex(0);
							filesContents.getmImageVedionItems().add(
									new ImageContentItem(childContainer, filesContents.getCurServer()));
							filesContents.setmCurContentItem(filesContents.getmImageVedionItems().get(0));															
							continue;
						}
						if ("Video".equals(childContainer.getTitle())) {/*视频*/
							foundRoot = true;
							filesContents.setCurStep(1);
							filesContents.setCurListIndex(0);
							filesContents.getmImageVedionItems().add(
									new ImageContentItem(childContainer, filesContents.getCurServer()));
							filesContents.setmCurContentItem(filesContents.getmImageVedionItems().get(0));								
							continue;
						}
						// At step 0 a container is entered only when the response holds exactly
						// one container and it is titled /mnt/sd or usb1_1; every other container
						// at this step is skipped.
						if (filesContents.getCurStep() == 0) {/*sd卡第一步*/
							if (didl.getContainers().size() == 1){
								if("/mnt/sd".equals(childContainer.getTitle()) 
										|| "usb1_1".equals(childContainer.getTitle())) {
									// The mount container replaces the current item's container,
									// keeping its server and page, and a new callback of the same
									// type browses it.
									filesContents.getmCurContentItem().setContainer(childContainer);									
									UpnpService upnpService = AppApplication.getInstance().upnpScanner.getUpnpService();
									ControlPoint controlPoint = upnpService.getControlPoint();
									controlPoint.execute(new SearchDayListBrowseCallback(activity, fragment, filesContents));
									// Returning here keeps the end-of-walk code below from running
									// while the follow-up browse is still pending.
									return;
								}
							}					
							continue;							
						}	
						// Built for each step-1 child but kept only when the parent root is titled
						// Image or Video.
						ImageContentItem imageContentItem = new ImageContentItem(childContainer, filesContents.getCurServer());
						if (1 == filesContents.getCurStep()) {							
							Container parentContainer = filesContents.getmCurContentItem().getContainer();
							if (null != parentContainer) {
								if ("Image".equals(parentContainer.getTitle())) {
									String dayTitle = parseDayTitle(childContainer.getTitle());
									if (null != dayTitle) {
										// The map is keyed by day, so a day present under both
										// Image and Video gives one entry.
										filesContents.getmFolderDayList().put(dayTitle, true);
									} 									
									filesContents.getmImageFolderList().add(imageContentItem);
									
								} else if ("Video".equals(parentContainer.getTitle())) {
									String dayTitle = parseDayTitle(childContainer.getTitle());
									if (null != dayTitle) {
										filesContents.getmFolderDayList().put(dayTitle, true);
									} 									
									filesContents.getmVedioFolderList().add(imageContentItem);
								}
							}							
						}
					}

					// If the server reports more children than the browsed pages have covered, the
					// same entry is browsed again at the next page; otherwise the walk moves to the
					// next entry. For example, 40 children with 30 covered gives page 2, which is
					// offset 30.
					if (1 == filesContents.getCurStep()) {
						Container curContainer = filesContents.getmCurContentItem().getContainer();
						if (null != curContainer) {
							int totalCount = (int) curContainer.getChildCount();
							// Counts the current root's children seen so far: earlier pages plus
							// this response's containers and items. With page 2 and 10 containers,
							// covered is 40, so a root of 40 children is done and the index moves
							// on.
							int covered = foundRoot ? 0 : filesContents.getPage() * 15 + didl.getContainers().size() + didl.getItems().size();
							if ("Image".equals(curContainer.getTitle())) {
								if (totalCount > covered) {
									filesContents.getmCurContentItem().setPage(covered / 15);		
								} else {
									filesContents.setCurListIndex(filesContents.getCurListIndex() + 1);								
								}		
							} else if ("Video".equals(curContainer.getTitle())) {
								if (totalCount > covered) {
									filesContents.getmCurContentItem().setPage(covered / 15);		
								} else {
									filesContents.setCurListIndex(filesContents.getCurListIndex() + 1);								
								}	
							}
							// Browses the entry at the list index: either the same root at its new
							// page or the next root. Once the index passes the end of the list,
							// the walk ends below.
							if (filesContents.getmImageVedionItems().size() > filesContents.getCurListIndex()) {
								filesContents.setmCurContentItem(filesContents.getmImageVedionItems().get(filesContents.getCurListIndex()));
								UpnpService upnpService = AppApplication.getInstance().upnpScanner.getUpnpService();
								ControlPoint controlPoint = upnpService.getControlPoint();
								controlPoint.execute(new SearchDayListBrowseCallback(activity, fragment, filesContents));
								// Returning skips the end-of-walk notice; the next response
								// decides whether to continue.
								return;
							}							
						}
					}
				} catch (Exception ex) {
					ExceptionHandler.handleError(AppApplication.getAppContext(), ex);
					actionInvocation
							.setFailure(new ActionException(
									ErrorCode.ACTION_FAILED,
									"Can't create list childs: " + ex, ex));
					// Reports through Browse's failure path, which ends in the failure override
					// below. That override notifies the fragment.
					failure(actionInvocation, null);
					// Without this return the fragment would also be notified below, in addition
					// to the notice that failure posts.
					return;
				} 
				// Also reached after a step-0 response that did not descend.
				filesContents.setFirstSearch(true);
				fragment.searchSelectDay();
			}
		});
	}

	/**
	 * Accepts only 8-character yyyyMMdd titles and returns null for any other length or for
	 * non-numeric parts. Month and day are printed as two digits each: "20141113" gives "20141113",
	 * and "20140305" gives "20140305".
	 */
	private String parseDayTitle(String title) {
		try {
			if (null == title || title.length() != 8) {
				return null;
			}
			String year = title.substring(0, 4);
			String month = title.substring(4, 6);
			String day = title.substring(6);
			return String.format("%d%02d%02d", Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
		} catch (Exception e) {
			// Parse failures are printed only when LogSwitch.isLogOn is set; either way the method
			// returns null.
			if (LogSwitch.isLogOn)
				e.printStackTrace();
		}
		return null;
	}
	/**
	 * Browse status changes are ignored; progress is seen only through received and failure.
	 */
	@Override
	public void updateStatus(Status status) {
	}

	/**
	 * Ends the walk in the fragment with the lists collected so far.
	 */
	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String s) {
		NewLog.debug(TAG, "failure");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				filesContents.setFirstSearch(true);
				fragment.searchSelectDay();
			}
		});
	}

}
