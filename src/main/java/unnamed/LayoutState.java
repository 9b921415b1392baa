/*
 * Holds the cursor for filling a RecyclerView in one direction. next fetches a view from the
 * Recycler and moves currentPosition by itemDirection, and hasMore keeps the position inside the
 * adapter's item count. The other fields are plain values that callers set and read.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LayoutState {

    public static final String TAG = "LayoutState";

    public static final int LAYOUT_START = -1;      // 子view开始变化（滚动）的方向（减)

    public static final int LAYOUT_END = 1;

    public static final int INVALID_LAYOUT = Integer.MIN_VALUE;

    public static final int ITEM_DIRECTION_HEAD = -1;

    public static final int ITEM_DIRECTION_TAIL = 1;

    public int available;

    public int currentPosition;

    // 当前layout的子view的索引变化方向
    // 是递增还是递减 递增设置为 ITEM_DIRECTION_TAIL，表示递减设置ITEM_DIRECTION_HEAD
    public int itemDirection;

    public int layoutDirection;

    public int startLine;

    public int endLine;

    public boolean infinite;

    public boolean recycle = true;

    public boolean stopInFocusable;

    /**
     * True only when 0 ≤ currentPosition < itemCount. For example, with 5 items, fetching position
     * 4 in the tail direction moves the position to 5 and this turns false. In the head direction,
     * fetching position 0 moves it to -1.
     */
    public boolean hasMore(RecyclerView.State state) {
        return currentPosition >= 0 && currentPosition < state.getItemCount();
    }

    public View next(RecyclerView.Recycler recycler) {
        final View view = recycler.getViewForPosition(currentPosition);
        // The position advances only after the fetch, so callers should check hasMore before each
        // call.
        currentPosition += itemDirection;
        return view;
    }

    @Override
    public String toString() {
        return "LayoutState{" +
                "mAvailable=" + available +
                ", mCurrentPosition=" + currentPosition +
                ", mItemDirection=" + itemDirection +
                ", mLayoutDirection=" + layoutDirection +
                ", mStartLine=" + startLine +
                ", mEndLine=" + endLine +
                '}';
    }
}
