/*
 * Draws expanding, fading rings around a center point, driven by a background thread. start spawns
 * that thread, which every 80 ms moves offset and outerRadius out by 4 px and posts an invalidate.
 * onDraw then recomputes the center and maxRadius and strokes circles at offset, offset plus
 * waveInterval and so on, each more transparent nearer maxRadius. Only rings between innerRadius
 * and outerRadius plus one interval are drawn, so the visible band widens outward from the start
 * radius. stop, detaching from the window and losing window focus all clear running, which ends
 * the thread's loop and blanks the view.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.peltelin.LogSwitch;

/**
 * 自定义的圆环波纹View
 */
public class CircleWaveView extends View implements Runnable
{
    /**
     * Stays -1 until setCenterXY or setMaxRadius sets it, and onDraw draws nothing while it is
     * zero or less.
     */
    private float maxRadius = -1f;      // 最大半径
    private final float startRadius = 0f;     // 初始半径
    private float innerRadius;          // 内圈半径
    private float outerRadius;          // 外圈半径
    private int waveColor = Color.argb(255, 113, 215, 246);     // 波纹颜色
    /**
     * Also the stroke width given to wavePaint.
     */
    private int waveInterval = 60;       // 波纹之间的间隔（越大表示圆环越宽）
    private float centerX;              // 圆心x坐标
    private float centerY;              // 圆心y坐标
    private int viewWidth;              // 控件宽度
    private int viewHeight;             // 控件高度
    private boolean centerAlign = true;    // 是否保证圆心在View中心，默认为true

    private Paint strokePaint;          // 绘制波纹的paint

    private float offset;               // 圆环和View顶部的距离

    private volatile boolean running;   // 标准符标识是否运行了，因为是多线程，用volatile

    /**
     * run keeps looping only while it is the thread stored here. After stop and start, an old
     * thread that is still sleeping exits at its next check instead of animating alongside the new
     * one.
     */
    private volatile Thread animThread; // 当前的动画线程

    private View anchorView;            // 锚点View

    public final boolean enabled = true;

    public CircleWaveView(Context context)
    {
        this(context, null);
    }

    public CircleWaveView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CircleWaveView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initPaints();
    }

    // 初始化一些属性
    private void initPaints()
    {
        strokePaint = new Paint();
        // wavePaint must exist before refreshSize configures it, even though its field is declared
        // further down.
        wavePaint = new Paint();
        refreshSize();
    }

    /**
     * Returns the current state, if it is running or not.
     *
     * @return the current state.
     */
    public boolean getState()
    {
        return running;
    }

    // 更新坐标和控件大小
    private void refreshSize()
    {
        viewWidth = getWidth();
        viewHeight = getHeight();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(3);
        strokePaint.setStyle(Paint.Style.STROKE);
        // A color from setWaveColor reaches the paints only when this runs, which is at
        // construction and when the window gains focus.
        strokePaint.setColor(waveColor);

        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeWidth(waveInterval);
        wavePaint.setColor(waveColor);
        // With maxRadius 100 and interval 60, offset starts at 100 % 60 = 40.
        offset = maxRadius % waveInterval;
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        stop();
    }

    private Paint wavePaint;

    // 绘画，主要是画圆环
    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The center and maxRadius are recomputed on every frame, so size changes and a moving
        // anchor are tracked, and this replaces any value set through setMaxRadius.
        setCenterXY();
        if (maxRadius <= 0)
        {
            return;
        }
        if (!running)
        {
            canvas.drawARGB(0, 0, 0, 0);
            return;
        }

        float tempOffset = offset % waveInterval;    //最初的圆环偏移量
        while (true)
        {
            // With maxRadius 100 and interval 60, offset 40 gives a ring at radius 40 with alpha
            // (1 - 0.4) * 255 = 153. The next ring, at 100, gets alpha 0 and ends the loop, so
            // radii at or beyond maxRadius are never drawn.
            int alpha = (int) ((1.0f - tempOffset / maxRadius) * 255);  //透明度
            if (alpha <= 0)
            {
                break;
            }
            strokePaint.setAlpha(alpha);
            // Rings inside the start radius or beyond the growing outer edge are skipped, but the
            // loop still moves on to the next radius.
            if (tempOffset >= innerRadius
                    && tempOffset < outerRadius + waveInterval)
            {
                canvas.drawCircle(centerX, centerY, tempOffset, strokePaint);
            }
            tempOffset += waveInterval;
        }
    }

    // 处理视图变更事件
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus)
        {
            refreshSize();
        }
        else
        {
            stop();
        }
    }

    // 多线程执行体
    @Override
    public void run()
    {
        while (running && Thread.currentThread() == animThread)  // 标准符标识是否运行，没被执行stop()方法时都是运行的
        {
            // outerRadius grows 4 px per tick until it is held at maxRadius, which widens the
            // drawn band. offset moves every ring out 4 px and wraps back to maxRadius %
            // waveInterval once it passes maxRadius, for example back to 40 after passing 100.
            outerRadius += 4;
            offset += 4;    // 圆环位置移动4个像素
            if (offset > maxRadius)    // 到底部后回到顶部
            {
                offset = maxRadius % waveInterval;
            }

            if (outerRadius > maxRadius)    // 外圈半径不超过最大半径
            {
                outerRadius = maxRadius;
            }
            postInvalidate();    // 重回
            try
            {
                // 80 ms per step gives about 12 frames a second. An interrupt only cuts the sleep
                // short, and the loop carries on.
                Thread.sleep(80);
            }
            catch (InterruptedException e)
            {
                if (LogSwitch.isLogOn)
                    e.printStackTrace();
            }
        }
    }

    public void setCenterAlign(boolean isCenterAlign)
    {
        this.centerAlign = isCenterAlign;
    }

    /**
     * 确定圆心的位置
     */
    public void setCenterXY()
    {
        viewWidth = getWidth();
        viewHeight = getHeight();
        if (anchorView != null)
        {
            Rect rect = new Rect();
            Rect parentRect = new Rect();
            anchorView.getGlobalVisibleRect(rect);
            this.getGlobalVisibleRect(parentRect);
            // With an anchor, the center is the anchor's middle in this view's coordinates, found
            // by subtracting the origins of the two global visible rects.
            centerX = (float) (rect.left - parentRect.left + anchorView.getWidth() / 2.0);
            centerY = (float) (rect.top - parentRect.top + anchorView.getHeight() / 2.0);
        }
        else
        {
            centerX = viewWidth / 2.0f;
            if (centerAlign)
            {
                centerY = viewHeight / 2.0f;
            }
            else
            {
                // Without center alignment the center sits on the bottom edge, so only the upper
                // halves of the rings show.
                centerY = viewHeight - 0;
            }

        }
        // maxRadius is half the smaller side, so a 300x200 view gives 100 and the rings fit inside
        // it when centered.
        if (viewWidth >= viewHeight)
        {
            maxRadius = viewHeight / 2.0f;
        }
        else
        {
            maxRadius = viewWidth / 2.0f;
        }
    }

    public void setMaxRadius(float radius)
    {
        maxRadius = radius;
    }

    public void setView(View view)
    {
        this.anchorView = view;
        // Recomputed at once so that start, which reads maxRadius, sees current values.
        setCenterXY();
    }

    /**
     * 设置波纹颜色
     *
     * @param color 颜色值
     */
    public void setWaveColor(int color)
    {
        this.waveColor = color;
    }

    /**
     * 设置波纹之间的间隔，实际上也就是波纹的宽度
     *
     * @param interval int
     */
    public void setWaveInterval(int interval)
    {
        // Ring spacing changes at the next draw, but wavePaint's stroke width changes only after
        // refreshSize.
        this.waveInterval = interval;
    }

    /**
     * 开始执行圆环动画
     */
    public void start()
    {
        // The guard keeps to one animation thread. Without an anchor set via setView, rings start
        // from startRadius.
        if (!running)
        {
            running = true;
            // Integer division of the anchor width, so a width of 45 gives 22. Both radii start
            // there, so the rings first appear just outside the anchor.
            outerRadius = anchorView != null ? anchorView.getWidth() / 2 : startRadius;
            innerRadius = outerRadius;
            offset = maxRadius % waveInterval;
            animThread = new Thread(this);
            animThread.start();
        }
    }

    /**
     * 终止执行圆环动画
     */
    public void stop()
    {
        // The thread sees the volatile flag at its next loop check, and the invalidate lets onDraw
        // clear the view right away.
        running = false;
        invalidate();
    }
}
