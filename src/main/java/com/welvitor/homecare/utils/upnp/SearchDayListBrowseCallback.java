/*
 * Walks a UPnP ContentDirectory tree to find which days have recordings. Each callback browses one
 * 15-entry page of the current container and handles the response on the UI thread, where it
 * updates a shared SearchFilesContents. It then either chains a new callback for the next page or
 * folder, or calls fragment.searchSelectDay(). Step 0 descends through a lone "/mnt/sd" or
 * "usb1_1" container until Image or Video containers appear; these are queued and step 1 begins.
 * In step 1, each child of the current Image or Video container is added to the image or video
 * folder list. A child whose title is eight numeric characters is also recorded as a day key.
 */
package com.welvitor.homecare.utils.upnp;

import android.app.Activity;

import com.peltelin.LogSwitch;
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

/**
 * 此类即可作为搜索每天发现的文件夹分类,又可以确定哪天有数据
 */
public class SearchDayListBrowseCallback extends Browse {
	public static final String TAG = SearchDayListBrowseCallback.class
			.getSimpleName();

	public final Activity activity;
	public final TfCardFragment fragment;
	/**
	 * Every callback in one walk shares this object, because each chained callback is given the
	 * same instance. That is how page, step, index and the collected lists carry across browses.
	 */
	public final SearchFilesContents filesContents;

	/**
	 * Browses one page of the current container's direct children: at most 15 results from offset
	 * page*15, ascending by dc:title. The 15 must match the page arithmetic in received(); for
	 * example, 20 children with 15 covered gives page 1, offset 15.
	 */
	public SearchDayListBrowseCallback(Activity activity,
			TfCardFragment fragment, SearchFilesContents folderContents) {
		super(folderContents.getCurServer(), folderContents.getContainer()
				.getId(), BrowseFlag.DIRECT_CHILDREN, "*",
				folderContents.getPage() * 15, Long.valueOf(15),
				new SortCriterion(true, "dc:title"));
		this.activity = activity;
		this.filesContents = folderContents;
		this.fragment = fragment;
	}

	/**
	 * Turns an 8-character title into year, month and day joined without separators, month and day
	 * as two digits each (yyyyMMdd). Returns null when the title is null, is not 8 characters long,
	 * or has a non-numeric part.
	 */
	private String formatDay(String day) {
		String retString = null;

		try {
			if (day != null && day.length() == 8) {
				String year = day.substring(0, 4);
				String month = day.substring(4, 6);
				String dayString = day.substring(6);

				// The parts are 4, 2 and 2 characters long, so an all-digit title comes back as
				// the same eight digits. The parse mainly turns non-numeric titles into null
				// through the catch.
				retString = String.format("%d%02d%02d", Integer.parseInt(year),
						Integer.parseInt(month), Integer.parseInt(dayString));
			}
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}

		return retString;
	}

	/**
	 * Ends the walk in the fragment with the lists collected so far.
	 */
	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation,
			String defaultMsg) {
		NewLog.debug(TAG, "failure");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				filesContents.setFirstSearch(true);
				fragment.searchSelectDay();
			}
		});
	}

	/**
	 * Status changes of the browse are ignored.
	 */
	@Override
	public void updateStatus(Status status) {

	}

	/**
	 * Every path either chains one new browse and returns, or ends the walk through failure() or
	 * the searchSelectDay() call at the end of run().
	 */
	@Override
	public void received(final ActionInvocation actionInvocation,
			final DIDLContent didl) {
		// All handling runs on the activity's UI thread, so the fragment calls and the changes to
		// the shared state happen on one thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Set when this page holds an Image or Video container. It makes covered 0
					// below, so the first queued root is browsed from page 0.
					boolean foundRoot = false;
					for (Container folder : didl.getContainers()) {
						if ("Image".equals(folder.getTitle())) {
							foundRoot = true;
							filesContents.setCurStep(1);
							filesContents.setCurListIndex(0);

							filesContents
									.getmImageVedionItems()
									.add(new ImageContentItem(folder,
											filesContents.getCurServer()));
							// The current item is reset to the first queued root, so the walk
							// after this loop starts at index 0 whichever root was found last.
							filesContents.setmCurContentItem(filesContents
									.getmImageVedionItems().get(0));
						} else if ("Video".equals(folder.getTitle())) {
							foundRoot = true;
							filesContents.setCurStep(1);
							filesContents.setCurListIndex(0);

							filesContents
									.getmImageVedionItems()
									.add(new ImageContentItem(folder,
											filesContents.getCurServer()));
							filesContents.setmCurContentItem(filesContents
									.getmImageVedionItems().get(0));
						} else {
							// At step 0, a page is entered only if its sole container has one of
							// the two mount names. Other containers are skipped, and a page
							// without such a container reaches the end notice.
							if (filesContents.getCurStep() == 0) {
								if (didl.getContainers().size() == 1
										&& ("/mnt/sd".equals(folder.getTitle()) || "usb1_1"
												.equals(folder.getTitle()))) {
									// The current item keeps its page and service but now points
									// at the mount folder, which the constructor reads for the
									// next browse.
									filesContents.getmCurContentItem()
											.setContainer(folder);

									AppApplication
											.getInstance()
											.upnpScanner
											.getUpnpService()
											.getControlPoint()
											.execute(
													new SearchDayListBrowseCallback(
															activity,
															fragment,
															filesContents));
									return;
								} else {
									continue;
								}
							}
							ImageContentItem imageLevelItem = new ImageContentItem(
									folder, filesContents.getCurServer());
							// Children of the current Image or Video folder are day folders.
							// Titles that formatDay rejects are still listed, but they are not
							// marked as days.
							if (1 == filesContents.getCurStep()) {
								Container parentFile = filesContents
										.getmCurContentItem().getContainer();
								if (parentFile != null) {
									if ("Image".equals(parentFile.getTitle())) {
										String day = formatDay(folder
												.getTitle());
										if (day != null)
											filesContents
													.getmFolderDayList().put(
															day, true);

										filesContents.getmImageFolderList()
												.add(imageLevelItem);
									} else if ("Video".equals(parentFile
											.getTitle())) {
										String day = formatDay(folder
												.getTitle());
										if (day != null)
											filesContents
													.getmFolderDayList().put(
															day, true);

										filesContents.getmVedioFolderList().add(
												imageLevelItem);
									}
								}
							}
						}
					}

					// While the folder reports more children than the browsed pages have covered,
					// stay on it and move to page covered/15. Once all are covered, advance to the
					// next queued Image/Video item.
					if (1 == filesContents.getCurStep()) {
						Container parentFile = filesContents.getmCurContentItem()
								.getContainer();
						if (parentFile != null) {
							int countFiles = parentFile.getChildCount();
							// Example: an Image folder with 40 children is browsed in full pages
							// of 15. Covered is 15 after page 0 and 30 after page 1, so the walk
							// moves to page 1 and then page 2. After page 2, covered is 40, which
							// is not below the count, so the index moves to the next root.
							int covered = foundRoot ? 0 : filesContents.getPage() * 15 + didl.getContainers().size() + didl.getItems().size();

							if ("Image".equals(parentFile.getTitle())) {
								if (countFiles > covered) {
									filesContents
											.getmCurContentItem()
											.setPage(covered / 15);
								} else {
									filesContents
											.setCurListIndex(filesContents
													.getCurListIndex() + 1);
								}
							} else if ("Video".equals(parentFile.getTitle())) {
								if (countFiles > covered) {
									filesContents
											.getmCurContentItem()
											.setPage(covered / 15);
								} else {
									filesContents
											.setCurListIndex(filesContents
													.getCurListIndex() + 1);
								}
							}

							// If the index is still inside the queue, the next browse targets
							// either the next page of the same root or the next root. Otherwise
							// the walk falls through to the end notice.
							if (filesContents.getmImageVedionItems().size() > filesContents
									.getCurListIndex()) {
								filesContents.setmCurContentItem(filesContents
										.getmImageVedionItems().get(
												filesContents.getCurListIndex()));
								AppApplication
										.getInstance()
										.upnpScanner
										.getUpnpService()
										.getControlPoint()
										.execute(
												new SearchDayListBrowseCallback(
														activity, fragment,
														filesContents));
								return;
							}
						}
					}
				} catch (Exception ex) {
					// An exception marks the invocation ACTION_FAILED and routes it through
					// failure(), which gives the end notice.
					ExceptionHandler.handleError(AppApplication.getAppContext(),
							ex);
					actionInvocation.setFailure(new ActionException(
							ErrorCode.ACTION_FAILED,
							"Can't create list childs: " + ex, ex));
					failure(actionInvocation, null);
					return;
				}

				// Reached when the walk ends, or when step 0 finds nothing to enter.
				filesContents.setFirstSearch(true);
				fragment.searchSelectDay();
			}
		});
	}
}
