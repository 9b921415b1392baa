// Stand-in for the pull-to-refresh library (fork): overscroll hook of refreshable views. The
// library only draws an overscroll bounce here; this stand-in draws none, so there is nothing
// to do beyond accepting the call.
package com.handmark.pulltorefresh.library;

public final class OverscrollHelper {
    private OverscrollHelper() {
    }

    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY,
            int scrollY, boolean isTouchEvent) {
    }
}
