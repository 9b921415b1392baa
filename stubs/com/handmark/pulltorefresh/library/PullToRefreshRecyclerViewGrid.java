// Stand-in for the pull-to-refresh library (fork): pull-to-refresh around a RecyclerView grid
// of three columns (the span count the app's item decorations assume).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class PullToRefreshRecyclerViewGrid extends PullToRefreshRecyclerView {
    public static final int SPAN_COUNT = 3;

    public PullToRefreshRecyclerViewGrid(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerViewGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new GridLayoutManager(context, SPAN_COUNT);
    }
}
