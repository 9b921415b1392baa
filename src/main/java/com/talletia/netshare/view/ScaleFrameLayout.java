/*
 * A plain FrameLayout with the constructors used from code and from XML inflation. It adds no
 * behaviour of its own.
 */
package com.talletia.netshare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The frame holding the topology map. */
public class ScaleFrameLayout extends FrameLayout {
    public ScaleFrameLayout(Context context) {
        super(context);
    }

    public ScaleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
