/*
 * Holds the shared state of the day-list walk that SearchDayListBrowseCallback drives across a
 * chain of browse requests. The current item supplies the server, container and page for the next
 * request. The step and list index record how far the walk has got, and the lists and day map
 * collect what each response found. The walk starts at step 0 with the given container as the
 * current item.
 */
package com.ValbeTec.camera.utils.upnp;

import java.util.ArrayList;
import java.util.HashMap;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.container.Container;

public class SearchFilesContents {	
		public ArrayList<ImageContentItem> imageVedionItems = new ArrayList<ImageContentItem>();  //第一次获取图片和视频目录项
		public ArrayList<ImageContentItem> imageFolderList = new ArrayList<ImageContentItem>(); //日期目录项,如20141113
		public ArrayList<ImageContentItem> vedioFolderList = new ArrayList<ImageContentItem>();
		public HashMap<String, Boolean> folderDayList = new HashMap<String, Boolean>();  //年月日格式
		public ImageContentItem curContentItem;
		public int curStep;  //第几级目录，sd第一步，图片或者视频第二步
		public int sdCardIndex;
		/**
		 * Index into imageVedionItems of the root being browsed; the callback advances it once all
		 * of a root's children are covered.
		 */
		public int curListIndex;
		/**
		 * Set to true by the callback whenever the day-list walk ends, including after a failure.
		 */
		public boolean firstSearch;
		
		public SearchFilesContents(Service upnpServer, Container container) {
			super();
			setmCurContentItem(new ImageContentItem(container, upnpServer));
			setCurStep(0);
		}
		/**
		 * Empties the four collections only; step, indexes, firstSearch and the current item keep
		 * their values.
		 */
		public void clear() {			
			getmImageVedionItems().clear();		
			getmImageFolderList().clear();
			getmVedioFolderList().clear();
			getmFolderDayList().clear();
		}

		public Container getContainer() {
			Container container = null;
			if (null != getmCurContentItem()) {
				container = getmCurContentItem().getContainer();
			} else {
				// With no current item, a new empty Container is returned instead of null.
				container = new Container();
			}
			return container;
		}
		
		public int getPage() {
			int page = 0;
			if (null != getmCurContentItem()) {
				page = getmCurContentItem().getPage();
			} 
			return page;
		}
	
		public Service getCurServer() {
			Service upnpServer = null;
			if (null != getmCurContentItem()) {
				upnpServer = getmCurContentItem().getService();
			} 
			// Null when there is no current item.
			return upnpServer;
		}

		public ArrayList<ImageContentItem> getmImageVedionItems() {
			return imageVedionItems;
		}
	
		public void setmImageVedionItems(
				ArrayList<ImageContentItem> curImageVedionList) {
			this.imageVedionItems = curImageVedionList;
		}
	
		public ArrayList<ImageContentItem> getmImageFolderList() {
			return imageFolderList;
		}
	
		public void setmImageFolderList(
				ArrayList<ImageContentItem> curImageFolderList) {
			this.imageFolderList = curImageFolderList;
		}
	
		public ArrayList<ImageContentItem> getmVedioFolderList() {
			return vedioFolderList;
		}
	
		public void setmVedioFolderList(
				ArrayList<ImageContentItem> curVedioFolderList) {
			this.vedioFolderList = curVedioFolderList;
		}
	
		public int getCurStep() {
			return curStep;
		}
	
		public void setCurStep(int curStep) {
			this.curStep = curStep;
		}
	
		public int getSdCardIndex() {
			return sdCardIndex;
		}
	
		public void setSdCardIndex(int sdCardIndex) {
			this.sdCardIndex = sdCardIndex;
		}
	
		public int getCurListIndex() {
			return curListIndex;
		}
	
		public void setCurListIndex(int curListIndex) {
			this.curListIndex = curListIndex;
		}
		
		public boolean isFirstSearch() {
			return firstSearch;
		}
		public void setFirstSearch(boolean firstSearch) {
			this.firstSearch = firstSearch;
		}
		public HashMap<String, Boolean> getmFolderDayList() {
			return folderDayList;
		}
		public void setmFolderDayList(HashMap<String, Boolean> curFolderDayList) {
			this.folderDayList = curFolderDayList;
		}

		public ImageContentItem getmCurContentItem() {
			return curContentItem;
		}

		public void setmCurContentItem(ImageContentItem curContentItem) {
			this.curContentItem = curContentItem;
		}
}
