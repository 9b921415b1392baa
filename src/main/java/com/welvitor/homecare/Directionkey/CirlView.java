/*
 * Draws a filled, anti-aliased circle in a square view whose side is one third of the offered
 * width. onMeasure sets diameter, and onDraw derives the centre and radius from it, so drawing
 * relies on a prior measure pass.
 */
package com.welvitor.homecare.Directionkey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welvitor.homecare.R;

public class CirlView extends View {

    public int centerX;
    public int centerY;
    public int radius;
    public int diameter;
    public int viewSize;

    public Paint paint;

    private void initPaint(){
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.steerview_inner_circle));
        //设置填充类型为实心
        paint.setStyle(Paint.Style.FILL);
        //抗锯尺
        paint.setAntiAlias(true);
    }

    public CirlView(Context context) {
        super(context);
        initPaint();
    }

    public CirlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CirlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Centre and radius are both half the diameter, so the circle touches all four edges. For
        // example, diameter 120 gives centre (60,60) and radius 60.
        centerX = diameter/2;
        centerY = diameter/2;
        radius = diameter/2;

        paint.setStrokeWidth(0);
        canvas.drawCircle(centerX,centerY,radius,paint);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored. A width of 360 gives a 120×120 view, and integer division
        // truncates, so 100 gives 33. An UNSPECIFIED width makes getDefaultSize return 0.
        diameter = View.getDefaultSize(0, widthMeasureSpec) / 3 ;
        viewSize = diameter;
        setMeasuredDimension(diameter,diameter);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


}
