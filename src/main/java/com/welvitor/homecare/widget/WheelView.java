/*
 * Keeps the selected index in currentItem and draws the rows around it from the adapter on each
 * onDraw. Touch drags build up pixels in dragged and turn each whole row height into a
 * setCurrentItem call. setCurrentItem is the one place that wraps or rejects the index and tells
 * changing listeners. Row height is twice the paint's text size, so the size set in the
 * constructor drives measuring, drawing and drag steps alike.
 */
package com.welvitor.homecare.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel over a WheelAdapter: the current item in the middle with its label,
 * visibleItems rows in all. Dragging moves one item per row height (wrapping when cyclic);
 * scrolling listeners hear the start and end of a drag, changing listeners each change of item.
 */
public class WheelView extends View {

    /**
     * While null or empty, nothing is drawn and setCurrentItem does nothing; while null, touches
     * are also refused and getCurrentStringItem returns null.
     */
    public WheelAdapter adapter;
    public int currentItem;
    /**
     * onDraw draws offsets -visibleItems/2 to +visibleItems/2, so an even value draws one row more
     * than onMeasure asks for: 4 draws offsets -2..2, five rows.
     */
    public int visibleItems = 5;
    public boolean cyclic;
    public boolean canScroll = true;
    public String label;
    public final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    public final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * lastY is the previous touch Y; dragged holds the pixels moved upward that have not yet made
     * a whole row (negative for downward).
     */
    public float lastY, dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 18 scaled by screen density: at density 2 the text is 36 px and rowHeight() is 72 px.
        paint.setTextSize(context.getResources().getDisplayMetrics().density * 18);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    public void setCurrentItem(int index, boolean animated) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        // A non-cyclic wheel ignores an out-of-range index instead of clamping it, so currentItem
        // stays where it was.
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Double modulo wraps negatives too: with 10 items, -1 gives 9 and 12 gives 2.
            index = ((index % count) + count) % count;
        }
        // An unchanged index fires no listener and triggers no redraw.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public String getCurrentStringItem() {
        return adapter == null ? null : adapter.getItem(currentItem);
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setCanScoll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public float rowHeight() {
        return paint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height resolves to visibleItems rows against the parent's spec: five 72 px rows ask for
        // 360 px.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight() * visibleItems), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        float mid = getHeight() / 2f;
        for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
            int index = currentItem + i;
            // Cyclic wheels wrap each row index; non-cyclic ones leave rows past either end blank.
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (i == 0 && label != null) {
                text = text + " " + label;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // The baseline sits a third of the text size below the row centre so the glyphs look
            // vertically centred: 36 px text puts it 12 px below.
            canvas.drawText(text, getWidth() / 2f, mid + i * rowHeight() + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to the parent while scrolling is off or there is no
        // adapter.
        if (!canScroll || adapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                for (OnWheelScrollListener l : scrollingListeners) {
                    l.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Finger moving up makes dragged grow, which raises the index.
                dragged += lastY - event.getY();
                lastY = event.getY();
                // The cast truncates toward zero: with 72 px rows, 150 px up gives 2 steps and
                // leaves 6 px; 150 px down gives -2 and leaves -6.
                int steps = (int) (dragged / rowHeight());
                if (steps != 0) {
                    dragged -= steps * rowHeight();
                    // At a non-cyclic end the new index is rejected, but dragged was already
                    // reduced, so those rows are used up and the wheel stays put.
                    setCurrentItem(currentItem + steps);
                }
                return true;
            case MotionEvent.ACTION_UP:
            // Both release and cancel report the end of scrolling; the wheel stops at once, with
            // no fling or settling.
            case MotionEvent.ACTION_CANCEL:
                for (OnWheelScrollListener l : scrollingListeners) {
                    l.onScrollingFinished(this);
                }
                return true;
            default:
                return true;
        }
    }
}
