/*
 * Lays out and paints a sectioned, timeline-style RecyclerView from data supplied through
 * IStickHeadAndTitle. getItemOffsets reserves one headHeight band above a group head and another
 * above a section's first item. onDraw paints the section title bands and a vertical timeline in
 * those bands and beside the items. onDrawOver paints a pinned group header bitmap that later
 * headers push upward. Only first-column items, at positions divisible by getSpanCount, draw in
 * onDraw, and onDrawOver walks the visible children in steps of the span count.
 */
package com.welvitor.homecare.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.welvitor.homecare.R;

/**
 * 内容划分section,附带时间轴的RecyclerView 依赖的 ItemDecoration 自定义类
 * 设计思路--
 * 给 ItemDecoration 提供数据接口，布局时在分组头部和section的item上预留空间，绘制时绘制section标题、时间轴以及悬停的分组头部
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    public final Context context;
    public final IStickHeadAndTitle callback;
    public final Paint headPaint;
    public final Paint linePaint;
    public final Paint textPaint;
    public final Paint bitmapPaint;
    public final int headHeight;
    public final int textPadding;
    public final int lineMargin;

    /**
     * Every callback takes an adapter layout position; groupHeadTitle must not return null,
     * because its result is compared with equals.
     */
    public interface IStickHeadAndTitle {
        boolean isFirstSection(int headIndex);

        boolean isGroupHead(int headIndex);

        String sectionTitle(int headIndex);

        String groupHeadTitle(int headIndex);

        View groupView(int headIndex);

        int getSpanCount();
    }

    public RecyclerViewItemDecoration(Context context, IStickHeadAndTitle callback) {
        this.context = context;
        this.callback = callback;
        // Band height 40 dp, title size and text inset 16 dp, timeline x and dot radius 5 dp, all
        // converted to pixels once.
        this.headHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                , 40, this.context.getResources().getDisplayMetrics());
        this.textPadding = (int) TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, 16, this.context.getResources().getDisplayMetrics());
        this.lineMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                , 5, this.context.getResources().getDisplayMetrics());
        this.headPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.headPaint.setStyle(Paint.Style.FILL);
        this.headPaint.setColor(this.context.getResources().getColor(R.color.zbase_colorWhiteBack));
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.linePaint.setStyle(Paint.Style.FILL);
        this.linePaint.setColor(this.context.getResources().getColor(R.color.second_gray_bg));
        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bitmapPaint.setStyle(Paint.Style.FILL);
        this.bitmapPaint.setColor(Color.BLUE);
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setTextSize(textPadding);
        this.textPaint.setColor(this.context.getResources().getColor(R.color.second_bg));
    }

    /**
     * 预留组信息和section标题的头部空间
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int p = parent.getChildLayoutPosition(view);
        if (callback.isGroupHead(p)) {
            // An item that is both a group head and the first of a section gets 2 * headHeight:
            // the group band above the section band.
            outRect.top = headHeight;
        }
        if (callback.isFirstSection(p)) {
            outRect.top += headHeight;
        }
    }

    /**
     * 基本的背景设置，时间轴，以及section标题部分为白底
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        final int childCount = parent.getChildCount();

        int headTop;
        for (int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            final int index = parent.getChildLayoutPosition(child);
            if (index % callback.getSpanCount() != 0) {
                continue;
            }
            if (callback.isFirstSection(index)) {
                int left = 0;
                int right = parent.getWidth() - parent.getPaddingRight();
                headTop = child.getTop() - headHeight;
                int bottom = child.getTop();
                // section标题部分背景底色
                c.drawRect(left, headTop, right, bottom, headPaint);

                // section标题
                String titleFirst = callback.sectionTitle(index);
                // The baseline sits (16 + 40) * 2 / 5 scaled units below the band top; at density
                // 1 that is 112 / 5 = 22 px into a 40 px band.
                c.drawText(titleFirst, left + textPadding, headTop + (textPadding + headHeight) * 2 / 5,
                        textPaint);
                // 非第一项时，时间轴从顶部连到圆点
                if (index != 0) {
                    c.drawLine(lineMargin, headTop, lineMargin, headTop + headHeight / 2 - lineMargin, linePaint);
                }
                c.drawCircle(lineMargin, headTop + headHeight / 2, lineMargin, linePaint);
                // The line continues from the dot's top through the item, so the timeline runs
                // unbroken into the rows that follow.
                c.drawLine(lineMargin, headTop + headHeight / 2 - lineMargin, lineMargin, child.getBottom(), linePaint);
            } else {
                c.drawLine(lineMargin, child.getTop(), lineMargin, child.getBottom(), linePaint);
            }

        }
    }

    /**
     * 绘制悬停的分组头部。综合判断头部的部分可见/下一个组头部进入推动
     *
     * @param c      the canvas
     * @param parent 数据的容器
     * @param state  RecyclerView的状态
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        final int childCount = parent.getChildCount();
        final int itemCount = state.getItemCount();

        int left = 0;
        int right = parent.getWidth() - parent.getPaddingRight();

        // Starting from an empty string, the first visible row draws a header unless its own title
        // is empty.
        String pre = "";
        for (int i = 0; i < childCount; i += callback.getSpanCount()) {
            View child = parent.getChildAt(i);
            // 为组提供索引
            final int index = parent.getChildLayoutPosition(child);
            final String cur = callback.groupHeadTitle(index);
            if (!cur.equals(pre)) {
                // 组标题变化时绘制组头部
                int headTop = Math.max(headHeight * 2, child.getTop());
                int bottom = child.getBottom();
                if (index + 1 < itemCount) {
                    String next;
                    // Near the end of the list there is no next row, so next equals cur and the
                    // header is never pushed.
                    if (index + callback.getSpanCount() < itemCount) {
                        next = callback.groupHeadTitle(index + callback.getSpanCount());
                    } else {
                        next = callback.groupHeadTitle(index);
                    }
                    // When the next row starts a new group and this row's bottom rises above
                    // headHeight, the header is drawn ending at that bottom, so the next header
                    // appears to push it off screen.
                    if (!cur.equals(next) && bottom < headHeight) {
                        headTop = bottom;
                    } else {
                        headTop = headTop - headHeight;
                    }
                } else {
                    headTop = headTop - headHeight;
                }

                View header = callback.groupView(index);
                // The header view is measured, laid out full width and headHeight tall, and
                // snapshotted to a bitmap on every draw; a null cache is skipped.
                header.setDrawingCacheEnabled(true);
                header.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec
                        .UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                header.layout(left, 0, right, headHeight);
                header.buildDrawingCache();
                if (header.getDrawingCache() != null) {
                    c.drawBitmap(header.getDrawingCache(), 0, headTop - headHeight, bitmapPaint);
                }
            }
            pre = cur;
        }
    }

}
