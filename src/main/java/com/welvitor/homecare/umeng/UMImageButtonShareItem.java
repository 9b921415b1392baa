/*
 * A vertical, clickable and focusable item that stacks an icon over a 13sp black, horizontally
 * centred label, used as a share-board entry.
 */
package com.welvitor.homecare.umeng;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Utils;

public class UMImageButtonShareItem extends LinearLayout {
	public final TextView label;
	public ImageView imageViewbutton;

	public UMImageButtonShareItem(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// create our inner views
		this.imageViewbutton = new ImageView(context, attrs);
		// 16dp of horizontal padding on each side of the icon, converted to pixels for the current
		// screen density.
		this.imageViewbutton.setPadding(Utils.dip2px(context, 16), 0, Utils.dip2px(context, 16), 0);
		this.label = new TextView(context, attrs);
		this.label.setGravity(Gravity.CENTER_HORIZONTAL);
		this.label.setPadding(0, 0, 0, 0);
		this.label.setTextSize((float) 13.0);
		this.label.setTextColor(getResources().getColor(R.color.black));

		// set this to be focusable and clickable
		setClickable(true);
		setFocusable(true);
		setOrientation(VERTICAL);

		// add the views
		addView(this.imageViewbutton);
		addView(this.label);

	}

	public ImageView getImageViewbutton() {
		return imageViewbutton;
	}

	/**
	 * Only the field changes; the ImageView added to the layout in the constructor stays where it
	 * is.
	 */
	public void setImageViewbutton(ImageView imageViewbutton) {
		this.imageViewbutton = imageViewbutton;
	}

}
