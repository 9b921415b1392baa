/*
 * onInterceptTouchEvent decides when a pull begins: a downward move past the touch slop that the
 * PtrHandler allows. onTouchEvent then turns the finger distance into an offset through moveTo,
 * which shifts header and content and reports progress to every PtrUIHandler. startRefresh and
 * refreshComplete bracket the refreshing state, during which new pulls are not intercepted. The
 * header must be set with setHeaderView; the content is whichever other child is found first by
 * content().
 */
package com.welvitor.homecare.widget.reflash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh frame around one content view: pulling the content down (damped by the
 * resistance) shows the header above it; released past header height x ratio, the handler's
 * onRefreshBegin runs and the header stays (keepHeaderWhenRefresh) until refreshComplete().
 * With pullToRefresh the refresh starts as soon as that distance is reached.
 */
public class PtrFrameLayout extends FrameLayout {
    /**
     * contentView is looked up lazily by content() and cached, so children added after the first
     * lookup are never taken as content.
     */
    private View headerView, contentView;
    private PtrHandler ptrHandler;
    private final List<PtrUIHandler> uiHandlers = new ArrayList<>();
    /**
     * Finger distance is divided by resistance: 170 px of pull moves 100 px. The ratio scales
     * header height into the refresh distance: a 100 px header refreshes at 120 px.
     */
    private float resistance = 1.7f, ratioOfHeaderHeightToRefresh = 1.2f;
    /**
     * Milliseconds for animate(): durationToClose for snapping back and for moving to the refresh
     * position, durationToCloseHeader for closing after refreshComplete().
     */
    private int durationToClose = 200, durationToCloseHeader = 1000;
    private boolean pullToRefresh, keepHeaderWhenRefresh, disableWhenHorizontalMove, refreshing, dragging;
    private float downX, downY, offset;
    private final int touchSlop;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View header) {
        if (headerView != null) removeView(headerView);
        headerView = header;
        // Index 0 makes the header the first child, so FrameLayout draws it beneath the content.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public View getHeaderView() {
        return headerView;
    }

    private View content() {
        if (contentView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                // The loop keeps overwriting, so the last non-header child becomes the content.
                if (getChildAt(i) != headerView) contentView = getChildAt(i);
            }
        }
        return contentView;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        uiHandlers.add(handler);
    }

    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
    }

    public void setResistance(float resistance) {
        this.resistance = resistance;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        ratioOfHeaderHeightToRefresh = ratio;
    }

    public void setDurationToClose(int duration) {
        durationToClose = duration;
    }

    public void setDurationToCloseHeader(int duration) {
        durationToCloseHeader = duration;
    }

    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        keepHeaderWhenRefresh = keep;
    }

    public void disableWhenHorizontalMove(boolean disable) {
        disableWhenHorizontalMove = disable;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private int refreshDistance() {
        int h = headerView == null ? 0 : headerView.getHeight();
        // A header of height 0, as before layout, counts as 1 px: with the default ratio that
        // gives (int) 1.2 = 1.
        return (int) (Math.max(h, 1) * ratioOfHeaderHeightToRefresh);
    }

    private void moveTo(float y, int duration) {
        offset = y;
        if (headerView != null) {
            // Offsetting by the header's height puts it fully above its laid-out place at offset 0
            // and fully in place at offset equal to its height.
            headerView.animate().translationY(y - headerView.getHeight()).setDuration(duration).start();
        }
        if (content() != null) content().animate().translationY(y).setDuration(duration).start();
        // Handlers receive the progress toward refreshing: offset 60 with a 120 px distance
        // reports 0.5, and 1 means the refresh point.
        for (PtrUIHandler h : uiHandlers) h.onUIPositionChange(this, y / refreshDistance());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, no new pull can begin.
        if (!isEnabled() || refreshing || ptrHandler == null || content() == null) return false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX, dy = ev.getY() - downY;
            // With the flag set, moves that are more sideways than vertical are never intercepted.
            if (disableWhenHorizontalMove && Math.abs(dx) > Math.abs(dy)) return false;
            // Re-evaluated on every move; once true the frame takes the gesture and later events
            // arrive in onTouchEvent.
            dragging = dy > touchSlop && ptrHandler.checkCanDoRefresh(this, content(), headerView);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) return super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Measured from the down point, not step by step; duration 0 so header and content
            // follow the finger, and max(0) keeps them from moving above rest.
            moveTo(Math.max(0, (ev.getY() - downY) / resistance), 0);
            // Refreshing mid-drag clears dragging, so the rest of the gesture goes to the default
            // handling.
            if (pullToRefresh && offset >= refreshDistance()) startRefresh();
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            // On release the pull either reaches the refresh distance and refreshes, or animates
            // back to 0.
            if (offset >= refreshDistance()) startRefresh();
            else moveTo(0, durationToClose);
        }
        return true;
    }

    private void startRefresh() {
        // Guards against starting twice, as both a move and the release can reach here.
        if (refreshing) return;
        refreshing = true;
        dragging = false;
        // Keeping the header parks the offset at the header height; otherwise everything returns
        // to 0 while the refresh runs.
        moveTo(keepHeaderWhenRefresh && headerView != null ? headerView.getHeight() : 0, durationToClose);
        for (PtrUIHandler h : uiHandlers) h.onUIRefreshBegin(this);
        // The owner must later call refreshComplete(); until then refreshing stays true and new
        // pulls are refused.
        ptrHandler.onRefreshBegin(this);
    }

    public void refreshComplete() {
        refreshing = false;
        for (PtrUIHandler h : uiHandlers) h.onUIRefreshComplete(this);
        moveTo(0, durationToCloseHeader);
    }
}
