/*
 * Draws a header above the first item of each group in a RecyclerView: a white band with a bold
 * title line and a smaller comment line. Grouping, titles and comments all come from the
 * DecorationCallback, which maps adapter positions to group ids, and a negative id means the item
 * gets no header. getItemOffsets reserves the header space and onDraw paints into it, so both must
 * use the same 60dp height.
 */
package com.welvitor.homecare.ui.cloudpayment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;

import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.Utils;

public class SectionDecoration extends RecyclerView.ItemDecoration {
    private final static String LOG_TAG = "SectionDecoration";

    private final Paint backgroundPaint;
    private final TextPaint titlePaint;
    private final TextPaint commentPaint;

    private final DecorationCallback callback;
    private final Context context;

    public SectionDecoration(Context context, DecorationCallback callback) {
        super();
        this.context = context;
        this.callback = callback;

        // The paints are built once here and reused on every draw; text sizes are converted from
        // dp to pixels.
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);

        titlePaint = new TextPaint();
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(Utils.dip2px(16));
        titlePaint.setColor(Utils.resToColor(R.color.zbase_colorTextPrimary));
        titlePaint.setTextAlign(Paint.Align.LEFT);

        commentPaint = new TextPaint();
        commentPaint.setTypeface(Typeface.DEFAULT);
        commentPaint.setAntiAlias(true);
        commentPaint.setTextSize(Utils.dip2px(14));
        commentPaint.setColor(Utils.resToColor(R.color.zbase_colorTextSecondary));
        commentPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * A position starts a group when it is the first one or when its id differs from the previous
     * position's. Example: ids 1, 1, 2 give headers at positions 0 and 2, so equal ids must be
     * adjacent to form one group.
     */
    private boolean isGroupStart(int position) {
        if (position == 0) {
            return true;
        } else {
            long prevGroupId = callback.getGroupId(position - 1);
            long groupId = callback.getGroupId(position);

            return prevGroupId != groupId;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super
                .getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);

        NewLog.info(LOG_TAG, "getItemOffsets：" + position);

        long groupId = callback.getGroupId(position);

        if (groupId < 0) {
            // 无分组
            return;
        }

          // Reserves the header height above a group's first item. onDraw paints into exactly this space.
          if (isGroupStart(position)) {
              outRect.top = context.getResources().getDimensionPixelSize(R.dimen.zbase_dp_60);
          }

    }

    @Override
    public void onDraw(Canvas c, RecyclerView view, RecyclerView.State state) {
        super
                .onDraw(c, view, state);
        // Only attached children are visited, so headers are drawn only for group starts currently
        // on screen. Each header is placed relative to its child's top, which already sits below
        // the offset from getItemOffsets.
        final int count = view.getChildCount();
        final Resources res = context.getResources();

        for (int i = 0; i < count; i++) {
            final View child = view.getChildAt(i);
            final int position = view.getChildAdapterPosition(child);
            long groupId = callback.getGroupId(position);

            if (groupId < 0) {
                // 无分组
                continue;
            }

            if (position == 0 || isGroupStart(position)) {
                // The band spans the full width, from 60dp above the child's top down to that top,
                // matching the reserved offset.
                c.drawRect(0, child.getTop() - res.getDimensionPixelSize(R.dimen.zbase_dp_60), view.getWidth(),
                        child.getTop(), backgroundPaint);

                // drawText positions text by its baseline: the title sits 30dp above the child and
                // the comment 5 px above it, both indented by the margin size.
                c.drawText(callback.getGroupTitle(position), res.getDimensionPixelSize(R.dimen.zbase_margin_size),
                        child.getTop() - res.getDimensionPixelSize(R.dimen.zbase_dp_30), titlePaint);

                c.drawText(callback.getGroupComment(position), res.getDimensionPixelSize(R.dimen.zbase_margin_size),
                        child.getTop() - 5, commentPaint);
            }
        }
    }


    /**
     * Called with adapter positions for each child on every offset and draw pass. getGroupId is
     * also called for the previous position.
     */
    public interface DecorationCallback {

        long getGroupId(int position);

        String getGroupTitle(int position);

        String getGroupComment(int position);

    }
}
