/*
 * Wraps a sticky-header grid in the pull-to-refresh base so it can be pulled down vertically to
 * refresh. createRefreshableView chooses a grid subclass. StickyGridView sends empty-view handling
 * back to the wrapper, and the API 9+ variant also reports over-scroll to the pull-to-refresh
 * helper.
 */
package com.talletia.smartlock.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.welvitor.homecare.R;

public class PullToRefreshStickyGridHeadersGridView extends PullToRefreshAdapterViewBase<StickyGridHeadersGridView> {
    public PullToRefreshStickyGridHeadersGridView(Context context) {
        super(context);
    }

    public PullToRefreshStickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshStickyGridHeadersGridView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshStickyGridHeadersGridView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    /**
     * Vertical, so the refresh gesture is a pull along the grid's scroll axis.
     */
    @Override
    public final PullToRefreshBase.Orientation getPullToRefreshScrollDirection() {
        return PullToRefreshBase.Orientation.VERTICAL;
    }

    /**
     * Inner, not static, because setEmptyView forwards to the enclosing wrapper instance.
     */
    public class StickyGridView extends StickyGridHeadersGridView implements EmptyViewMethodAccessor {
        public StickyGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Adds a left padding of dip2px(context, 30) and no top, right or bottom padding.
            setPadding(dip2px(context, 30), 0, 0, 0);
        }

        /**
         * Calls from outside go to the wrapper, which decides where the empty view goes. The
         * wrapper in turn reaches the grid through setEmptyViewInternal.
         */
        public void setEmptyView(View emptyView) {
            PullToRefreshStickyGridHeadersGridView.this.setEmptyView(emptyView);
        }

        /**
         * Reaches the grid's own empty view handling, bypassing the override above.
         */
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }

    @TargetApi(9)
    public final class OverscrollStickyGridView extends StickyGridView {
        public OverscrollStickyGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            // The grid scrolls normally first; the helper is then given the same deltas so the
            // wrapper can show the pull header at the edges. The grid's own return value is passed
            // through unchanged.
            OverscrollHelper.overScrollBy(PullToRefreshStickyGridHeadersGridView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);
            return returnValue;
        }
    }

    @Override
    public final StickyGridHeadersGridView createRefreshableView(Context context, AttributeSet attrs) {
        StickyGridHeadersGridView gridView;
        // Overscroll callbacks exist only from API 9, so older devices get the plain grid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            gridView = new OverscrollStickyGridView(context, attrs);
        else
            gridView = new StickyGridView(context, attrs);
        // A fixed id lets the grid's state be saved and restored across recreation.
        gridView.setId(R.id.gridview);
        return gridView;
    }
}
