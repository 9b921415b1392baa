/*
 * Holds the state for walking the folders of a selected day: a queue of folders to browse, the
 * image and video files found, and the index of the folder being browsed. Each accessor that reads
 * the current folder indexes the queue with curFolderIndex. The queue must therefore hold an entry
 * at that index, or ArrayList.get throws IndexOutOfBoundsException.
 */
package com.welvitor.homecare.utils.upnp;

import java.util.ArrayList;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.container.Container;

public class SearchFolderContents {
	public ArrayList<ImageContentItem> mCurDayFolderList;
	public ArrayList<ImageContentItem> mCurDayFileList;
	public int curFolderIndex;
	
	public SearchFolderContents() {
		mCurDayFolderList = new ArrayList<ImageContentItem>();
		mCurDayFileList = new ArrayList<ImageContentItem>();
	}
	
	/**
	 * Also rewinds the index, so a new walk starts at the first queued folder.
	 */
	public void clear() {
		getmCurDayFolderList().clear();
		getmCurDayFileList().clear();
		setCurFolderIndex(0);
	}
	
	public Container getContainer() {
		ImageContentItem item = getmCurDayFolderList().get(getCurFolderIndex());
		if (null == item)
			return new Container();
		else
			return item.getContainer();
	}
	
	/**
	 * This is the folder's reported child count. The select-day callback compares it with the
	 * children it has counted so far.
	 */
	public int getCurContentCount() {
		ImageContentItem item = getmCurDayFolderList().get(getCurFolderIndex());
		Container container = item.getContainer();
		
		if (null != container) {
			return container.getChildCount();
		} else
			return 0;
	}
	
	public int getCurFolderIndex() {
		return curFolderIndex;
	}
	
	public Service getCurServer() {
		ImageContentItem item = getmCurDayFolderList().get(getCurFolderIndex());
		return item.getService();
	}
	
	public ImageContentItem getImageContentItem() {
		return getmCurDayFolderList().get(getCurFolderIndex());
	}
	
	public int getPage() {
		ImageContentItem item = getmCurDayFolderList().get(getCurFolderIndex());
		return  item.getPage();
	}
	
	public ArrayList<ImageContentItem> getmCurDayFileList() {
		return mCurDayFileList;
	}
	
	public ArrayList<ImageContentItem> getmCurDayFolderList() {
		return mCurDayFolderList;
	}
	
	public void setCurFolderIndex(int curFolderIndex) {
		this.curFolderIndex = curFolderIndex;
	}
	
	public void setmCurDayFileList(ArrayList<ImageContentItem> mCurDayFileList) {
		this.mCurDayFileList = mCurDayFileList;
	}

	public void setmCurDayFolderList(ArrayList<ImageContentItem> mCurDayFolderList) {
		this.mCurDayFolderList = mCurDayFolderList;
	}
}
