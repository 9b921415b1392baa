/*
 * Draws one row of 60 equal cells across the view's width from the fills array, one cell per
 * index, and reports touches as a cell index. Cells holding -1 are left as background; cells
 * sharing the value found at selectedPosition get the selected paint, the rest the normal paint.
 * Cell sizes come from onSizeChanged, so they are zero until layout has run, and setFills and both
 * setCenter overloads redraw at once.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welvitor.homecare.R;

public class SecondFillView extends View {
    public Paint normalPaint;
    public Paint selectedPaint;
    public int[] fills;
    public SelectionListener listener;
    public int height;
    public int width;
    public int cellWidth;
    public int cellHeight;
    public int selectedPosition=-1;

    
    public SecondFillView(Context context) {
        super(context);
        initPaints();
    }

    /**
     * 初始化画笔Paint
     */
    private void initPaints() {
        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setColor(getContext().getResources().getColor(R.color.style_actionbar_actionbar_background_color));
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(getContext().getResources().getColor(R.color.red));
        
    }

    public int[] getFills() {
        return fills;
    }

    /**
     * 获得监听器
     * 
     * @return
     */
    public SelectionListener getListener() {
        return listener;
    }

    @Override
    /**
     * 重绘函数
     */
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(getContext().getResources().getColor(R.color.second_bg));
        if (fills == null) {
            return;
        }
        // The highlight is chosen by value, not index: with fills {3,3,-1,5} and selectedPosition
        // 0, selected is 3, so cells 0 and 1 are both drawn selected and cell 3 normal.
        int selected = -1;
        // Positions outside 0 to 59 leave no highlight.
        if (selectedPosition != -1 && selectedPosition < 60 && selectedPosition >= 0) {
            selected = fills[selectedPosition];
        }
        for (int i = 0; i < fills.length; i++) {
            int left = i * cellWidth;
            int right = left + cellWidth;
            int top = 0;
            int bottom = cellHeight;
            if (selected != -1 && fills[i] == selected) {
                canvas.drawRect(left, top, right, bottom, selectedPaint);
            } else if (fills[i] != -1) {
                canvas.drawRect(left, top, right, bottom, normalPaint);
            }
        }
    }

    /**
     * 获得元件(宽高值,初始化大小)大小值
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        height = h;
        width = w;
        cellHeight = h;
        // Integer division: a width of 610 gives 10-pixel cells, leaving the last 10 pixels
        // uncovered.
        cellWidth = w / 60;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 添加触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        // Maps touch X to a cell: with cellWidth 10, x 127.6 rounds to 128 and gives cell 12; this
        // runs for every event type that reaches here, moves included.
        int index = Math.round(touchX) / cellWidth;
        if (listener != null) {
            listener.changeToPosition(index);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置填充和选中位置
     * 
     * @param fills
     * @param selectedPosition
     */
    public void setCenter(int[] fills, int selectedPosition) {
        // The array is kept by reference, so later changes to it show on the next redraw.
        this.fills = fills;
        this.selectedPosition = selectedPosition;
        invalidate();
    }

    /**
     * 设置填充
     * 
     * @param fills
     */
    public void setFills(int[] fills) {
        this.fills = fills;
        invalidate();
    }

    /**
     * 设置监听器
     * 
     * @param listener
     */
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }


    /**
     * 定义内部接口
     *
     */
    public interface SelectionListener {
        /**
         * 移动位置
         * 
         * @param position
         */
        void changeToPosition(int position);
    }

    public SecondFillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }



    /**
     * Moves only the highlight; the fills array stays as it was.
     */
    public void setCenter(int position) {
        this.selectedPosition = position;
        invalidate();
    }

    public SecondFillView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

}
