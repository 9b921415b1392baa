/*
 * Holds the folders and files found for a selected day and the index of the folder now being
 * browsed. The folder-based getters read the folder list at that index, and
 * SearchSelectDayListCallback appends to both lists while it advances the index.
 */
package com.ValbeTec.camera.utils.upnp;

import java.util.ArrayList;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.container.Container;

public class SearchFolderContents {		
	public ArrayList<ImageContentItem> curDayFolderList = new ArrayList<ImageContentItem>();  //所选日期缩略图目录项,20141113-11-11
	public ArrayList<ImageContentItem> curDayFileList = new ArrayList<ImageContentItem>();    //所选日期图片或者视频帧目录项
	/**
	 * Index into curDayFolderList. Each folder-based getter below needs an element at this index,
	 * since ArrayList.get throws otherwise, for example right after clear().
	 */
	public int curFolderIndex;
	
	public ArrayList<ImageContentItem> getmCurDayFolderList() {
		return curDayFolderList;
	}
	
	public ArrayList<ImageContentItem> getmCurDayFileList() {
		return curDayFileList;
	}
	
	public void setmCurDayFileList(ArrayList<ImageContentItem> curDayFileList) {
		this.curDayFileList = curDayFileList;
	}
	
	public void setmCurDayFolderList(
			ArrayList<ImageContentItem> curDayFolderList) {
		this.curDayFolderList = curDayFolderList;
	}
	
	public int getCurFolderIndex() {
		return curFolderIndex;
	}
	
	public void setCurFolderIndex(int curFolderIndex) {
		this.curFolderIndex = curFolderIndex;
	}

	public void clear() {
		getmCurDayFolderList().clear();	
		getmCurDayFileList().clear();
		setCurFolderIndex(0);
	}
	
	public Container getContainer() {
		Container container = null;
		// The null check covers a null element stored in the list, not an index past its end.
		if (null != getmCurDayFolderList().get(getCurFolderIndex())) {
			container = getmCurDayFolderList().get(getCurFolderIndex()).getContainer();
		} else {
			container = new Container();
		}
		return container;
	}
	
	public int getCurContentCount() {
		int count = 0;
		ImageContentItem currentContent = getmCurDayFolderList().get(getCurFolderIndex());
		Container container = currentContent.getContainer();
		// A folder without a container counts as 0 children.
		if (null != container) {
			count = (int) container.getChildCount();
		}
		return count;
	}
	
	public ImageContentItem getImageContentItem() {
		return getmCurDayFolderList().get(getCurFolderIndex());
	}
	
	public int getPage() {
		ImageContentItem currentContent = getmCurDayFolderList().get(getCurFolderIndex());
		return currentContent.getPage();
	}
	
	public Service getCurServer() {
		ImageContentItem currentContent = getmCurDayFolderList().get(getCurFolderIndex());
		return currentContent.getService();
	}
}
