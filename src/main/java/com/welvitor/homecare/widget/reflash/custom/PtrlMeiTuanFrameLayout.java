/*
 * A pull-to-refresh layout whose three constructors each end by calling initHeader. initHeader
 * creates a PtrMeiTuanHeader and installs it as the header view. The same view is also registered
 * as a UI handler, so it receives refresh state changes as well as being drawn.
 */
package com.welvitor.homecare.widget.reflash.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.welvitor.homecare.widget.reflash.PtrFrameLayout;

public class PtrlMeiTuanFrameLayout extends PtrFrameLayout {

	public PtrlMeiTuanFrameLayout(Context context) {
		super(context);
		initHeader();
	}

	private void initHeader(){
		PtrMeiTuanHeader view =new PtrMeiTuanHeader(getContext());
		setHeaderView(view);
		// The header is both shown and notified; without this call it would appear but never react
		// to pulling or refreshing.
		addPtrUIHandler(view);
	}

	public PtrlMeiTuanFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader();
	}

	public PtrlMeiTuanFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader();
	}
}
