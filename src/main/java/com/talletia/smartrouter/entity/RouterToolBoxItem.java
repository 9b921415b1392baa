/*
 * Describes one tool box entry: a fixed id, a class name, image and name resource ids, a click
 * listener, a plug flag and a status int, for which LOADING, SHOW, HIDE and ERROR are defined.
 */
package com.talletia.smartrouter.entity;

import android.view.View;

public class RouterToolBoxItem {
	public final static int LOADING = 0;
	public final static int SHOW = 1;
	public final static int HIDE = 2;
	public final static int ERROR = 3;
	public final int id;
	public int imgID;
	public int nameID;
	public View.OnClickListener listener;
	public int status;
	public String className;
	/**
	 * Not set by the constructor, so it starts false.
	 */
	public boolean bDoNext;
	public boolean bPlug;

	public RouterToolBoxItem(int id, String className, int imgID, int nameID, int status, boolean bPlug, View.OnClickListener listener) {
		super();
		this.id = id;
		this.imgID = imgID;
		this.nameID = nameID;
		this.listener = listener;
		this.status = status;
		this.className = className;
		this.bPlug = bPlug;
	}
}
