/*
 * Holds the state shared by the chained SearchDayListBrowseCallback browses. That state is the
 * current item, whose container and page drive the next browse, plus the walk step and the index
 * into the queued Image/Video roots. It also holds the image and video day-folder lists and the
 * map of day keys. When no current item is set, reads through it fall back to an empty Container,
 * a null service and page 0.
 */
package com.welvitor.homecare.utils.upnp;

import java.util.ArrayList;
import java.util.HashMap;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.container.Container;

public class SearchFilesContents {
	public ArrayList<ImageContentItem> mImageVedionItems = new ArrayList<ImageContentItem>();
	public ArrayList<ImageContentItem> mImageFolderList = new ArrayList<ImageContentItem>();
	public ArrayList<ImageContentItem> mVedioFolderList = new ArrayList<ImageContentItem>();
	/**
	 * Keys are yyyyMMdd day strings. Every value the browse callback puts is true, so only the
	 * presence of a key carries meaning.
	 */
	public HashMap<String, Boolean> mFolderDayList = new HashMap<String, Boolean>();
	
	public ImageContentItem mCurContentItem;

	/**
	 * The browse callback sets this to 0 while it looks for the Image and Video roots, and to 1
	 * while it walks them.
	 */
	public int curStep;
	public int curListIndex;
	public int sdCardIndex;
	public boolean firstSearch;
	
	public SearchFilesContents(Service service,
			Container container) {
		// The starting item wraps the container to browse first. The list index starts at 0 by
		// default.
		setmCurContentItem(new ImageContentItem(container, service));
		setCurStep(0);
	}
	
	/**
	 * Only the four collections are emptied; the current item, step, index and firstSearch keep
	 * their values.
	 */
	public void clear() {
		getmImageVedionItems().clear();
		getmImageFolderList().clear();
		getmVedioFolderList().clear();
		getmFolderDayList().clear();
	}
	
	public Container getContainer() {
		if (getmCurContentItem() != null)
			return getmCurContentItem().getContainer();
		else
			return new Container();
	}
	
	public int getCurListIndex() {
		return curListIndex;
	}
	
	public Service getCurServer() {
		if (getmCurContentItem() != null)
			return getmCurContentItem().getService();
		else
			return null;
	}
	
	public int getCurStep() {
		return curStep;
	}
	
	public int getPage() {
		if (getmCurContentItem() != null)
			return getmCurContentItem().getPage();
		else
			return 0;
	}
	public int getSdCardIndex() {
		return sdCardIndex;
	}
	
	public ImageContentItem getmCurContentItem() {
		return mCurContentItem;
	}
	
	public HashMap<String, Boolean> getmFolderDayList() {
		return mFolderDayList;
	}
	
	public ArrayList<ImageContentItem> getmImageFolderList() {
		return mImageFolderList;
	}
	
	public ArrayList<ImageContentItem> getmImageVedionItems() {
		return mImageVedionItems;
	}
	
	public ArrayList<ImageContentItem> getmVedioFolderList() {
		return mVedioFolderList;
	}
	
	public boolean isFirstSearch() {
		return firstSearch;
	}
	
	public void setCurListIndex(int curListIndex) {
		this.curListIndex = curListIndex;
	}
	
	public void setCurStep(int curStep) {
		this.curStep = curStep;
	}
	
	public void setFirstSearch(boolean firstSearch) {
		this.firstSearch = firstSearch;
	}
	
	public void setSdCardIndex(int sdCardIndex) {
		this.sdCardIndex = sdCardIndex;
	}
	
	public void setmCurContentItem(ImageContentItem mCurContentItem) {
		this.mCurContentItem = mCurContentItem;
	}
	
	public void setmFolderDayList(HashMap<String, Boolean> mFolderDayList) {
		this.mFolderDayList = mFolderDayList;
	}
	
	public void setmImageFolderList(ArrayList<ImageContentItem> mImageFolderList) {
		this.mImageFolderList = mImageFolderList;
	}
	
	public void setmImageVedionItems(ArrayList<ImageContentItem> mImageVedionItems) {
		this.mImageVedionItems = mImageVedionItems;
	}
	
	public void setmVedioFolderList(ArrayList<ImageContentItem> mVedioFolderList) {
		this.mVedioFolderList = mVedioFolderList;
	}
}
