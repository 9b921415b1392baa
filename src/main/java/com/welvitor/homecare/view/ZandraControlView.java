/*
 * Draws a ring-shaped control made of a left quarter-arc, a right quarter-arc and a central
 * half-disc, each colored by the selected state, with three icons drawn on top. onMeasure sizes
 * the view to a square of 14/15 of the screen width, derives the radii and calls computeLayout.
 * computeLayout fills in every rect and center point that onDraw and the hit tests read, so they
 * need a measure pass first. Touches go to a GestureDetector built around a GestureHandler over
 * this view, and the static accessors expose the private hit tests. State -1 blocks all gestures.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.DeviceUtils;

import unnamed.GestureHandler;

public class ZandraControlView extends View {
    /**
     * Selection code read by onDraw: -1 paints all three parts in the offline color, 0 highlights
     * the left arc, 1 the top half-disc and 2 the right arc; the default 3 matches none, so
     * nothing is highlighted.
     */
    private int state = 3;
    private int padding;
    private int radius;
    private int size;
    /**
     * Vertical shift added to every shape so the control sits near the bottom of the height given
     * by the parent; set in computeLayout.
     */
    private int offsetY;

    private Point leftCenter;
    /**
     * Outer radius of the ring band used by both side hit tests: half of size minus padding.
     */
    private int outerRadius;
    private Point rightCenter;
    private Point center;
    private RectF leftRect;
    private RectF rightRect;
    private RectF topRect;
    private RectF muteRect;
    private Bitmap atHomeBitmap;
    private Bitmap outHomeBitmap;
    private RectF atHomeRect;
    private RectF outHomeRect;
    private Bitmap muteBitmap;
    private TextPaint textPaint;
    private Paint unselectedPaint;
    private Paint selectedPaint;
    private Paint actionBarPaint;
    private Paint offlinePaint;
    private ControlListener listener;

    private GestureDetector gestureDetector;
    /**
     * Field initializers run before the constructor bodies, so this is already set when
     * loadBitmapsAndTexts builds the GestureDetector from it.
     */
    private GestureDetector.OnGestureListener gestureListener= new GestureHandler(this);

    private int textSize;
    private String atHomeText;
    private String cancelText;
    private String outHomeText;

    /**
     * Height taken from the parent's measure spec; it can differ from the measured height, which
     * is always size.
     */
    private int viewHeight;

    public ZandraControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.loadBitmapsAndTexts();
        this.initPaint();
        // Index 0 is read as padding, default 10 px, and index 1 as radius, default 50 px;
        // onMeasure later overwrites radius with a quarter of size, so the styled radius only
        // lasts until the first measure.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ZandraControlView);
        padding = arr.getDimensionPixelSize(0, 10);
        radius = arr.getDimensionPixelSize(1, 50);
        arr.recycle();
    }

    /**
     * Same setup as the two-argument constructor; defStyleAttr goes only to the superclass, and
     * the styled attributes are read without it.
     */
    public ZandraControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.loadBitmapsAndTexts();
        this.initPaint();
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ZandraControlView);
        padding = arr.getDimensionPixelSize(0, 10);
        radius = arr.getDimensionPixelSize(1, 50);
        arr.recycle();
    }

    /** Static accessors for the gesture handler's tap test. */
    public static boolean hitTestLeft(ZandraControlView view, int x, int y) {
        return view.hitTestLeft(x, y);
    }

    public static boolean hitTestRight(ZandraControlView view, int x, int y) {
        return view.hitTestRight(x, y);
    }

    public static boolean hitTestCenter(ZandraControlView view, int x, int y) {
        return view.hitTestCenter(x, y);
    }

    /**
     * Stores a state code as described at the state field and schedules a redraw; no listener is
     * notified here.
     */
    public void setSelected(int state) {
        this.state = state;
        this.invalidate();
    }

    /**
     * Needs size, radius, outerRadius, padding and viewHeight from onMeasure. With size 1008 and
     * padding 10, radius is 252 and outerRadius 499, and a viewHeight of 1008 gives offsetY = 1008
     * - 499 - 20 = 489. The left rect ends padding short of size and the right rect starts at
     * padding, so the two quarter arcs sit padding apart; the icon rects scale off outerRadius and
     * a logo side of two thirds of radius.
     */
    private void computeLayout() {

        int logoheight=radius * 2 / 3;
        int logowidth=radius * 2 / 3;
        offsetY = viewHeight - outerRadius - 20;
        leftRect = new RectF(0, 0 + offsetY, size - padding, size - padding + offsetY);//左侧扇形所在的矩形区域
        leftCenter = new Point(outerRadius, outerRadius + offsetY);//左侧扇形的点击判定中心点
        outHomeRect = new RectF( ( outerRadius/3-logowidth/4)* (float) 1.1, (outerRadius-radius)/ (float) 1.5+offsetY, ( outerRadius/3+logowidth*3/4)* (float) 1.1, (outerRadius-radius)/ (float)1.5+logoheight+offsetY);//外出图标

        rightRect = new RectF(padding, 0 + offsetY, size, size - padding + offsetY);//右侧扇形所在的矩形区域
        rightCenter = new Point(padding + outerRadius, outerRadius + offsetY);//右侧扇形的点击判定中心点
        atHomeRect = new RectF(( outerRadius/2+outerRadius)* (float) 0.93, (outerRadius-radius)/ (float) 1.5+offsetY, ( outerRadius/2+outerRadius)* (float) 0.93+logowidth, (outerRadius-radius)/ (float) 1.5+logoheight+offsetY);//在家图标

        // Inset by padding from a circle of radius around the view center, with the bottom inset
        // twice, so the top half-disc is smaller than the backing circle drawn in onDraw.
        topRect = new RectF(size / 2 - radius + padding, size / 2 - radius + padding + offsetY, size / 2 + radius - padding, size / 2 + radius - padding * 2 + offsetY);//上部半圆所在的矩形区域
        center = new Point(size / 2, size / 2 + offsetY);//中心圆圈中心点
        muteRect = new RectF(size / 2 - logowidth / 2,  size / 2 - logoheight+offsetY, size / 2 + logowidth / 2, size / 2+offsetY);//静音图标区域


    }


    private void loadBitmapsAndTexts() {

        gestureDetector = new GestureDetector(getContext(), gestureListener);

        this.atHomeText = this.getResources().getString(R.string.at_home_zandra_list);
        this.cancelText = this.getResources().getString(R.string.cancel_def_zandra_list);
        this.outHomeText = this.getResources().getString(R.string.off_home_zandra_list);


        // Decoded once per view and reused by every onDraw; each bitmap is stretched into its rect
        // when drawn.
        atHomeBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.zandra_at_home);
        outHomeBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.zandra_out_home);
        muteBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.zandra_mute);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    public void initPaint() {
        unselectedPaint = new Paint();
        unselectedPaint.setAntiAlias(true);
        unselectedPaint.setStyle(Paint.Style.FILL);
        // The three other fill paints copy this one, so they share anti-aliasing and fill style
        // and differ only in color.
        unselectedPaint.setColor(getContext().getResources().getColor(R.color.style_host_button_unselected));

        actionBarPaint = new Paint(unselectedPaint);
        actionBarPaint.setColor(getContext().getResources().getColor(R.color.style_actionbar_actionbar_background_color));


        selectedPaint = new Paint(unselectedPaint);
        selectedPaint.setColor(getContext().getResources().getColor(R.color.style_host_button_selected));

        offlinePaint = new Paint(unselectedPaint);
        offlinePaint.setColor(getContext().getResources().getColor(R.color.style_host_offline));

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textSize = getResources().getDimensionPixelSize(R.dimen.ViewFinderViewFontSize);
        textPaint.setTextSize(textSize);
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setTextAlign(Paint.Align.CENTER);

    }




    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Android arcs start at 3 o'clock and sweep clockwise, so 180 to 270 degrees is the
        // upper-left quarter of leftRect; the true flag fills it as a wedge to the center.
        Paint leftRectPaint = state == -1 ? offlinePaint : state == 0 ? selectedPaint : unselectedPaint;
        canvas.drawArc(leftRect, 180, 90, true, leftRectPaint);

        Paint rightRectPaint = state == -1 ? offlinePaint : state == 2 ? selectedPaint : unselectedPaint;
        canvas.drawArc(rightRect, 270, 90, true, rightRectPaint);

        // Drawn after both wedges so it covers their inner parts and leaves only the outer band of
        // each; the top half-disc is then drawn over this circle.
        canvas.drawCircle(size / 2, size / 2 + offsetY, radius, actionBarPaint);

        Paint topRectPaint = state == -1 ? offlinePaint : state == 1 ? selectedPaint : unselectedPaint;
        canvas.drawArc(topRect, 180, 180, true, topRectPaint);

        // A null source rect draws the whole bitmap scaled to the target rect.
        canvas.drawBitmap(outHomeBitmap, null, outHomeRect, unselectedPaint);
        canvas.drawBitmap(atHomeBitmap, null, atHomeRect, unselectedPaint);
        canvas.drawBitmap(muteBitmap, null, muteRect, unselectedPaint);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is ignored: the view is always a square of 14/15 of the screen width,
        // e.g. 1080 px gives 1008.
        size = DeviceUtils.getScreenWidth(this.getContext()) * 14 / 15;
        setMeasuredDimension(size, size);
        // A quarter of size, e.g. 252 for 1008, replacing the styled radius; outerRadius then
        // becomes (1008 - 10) / 2 = 499 with padding 10.
        radius =(int) (0.5* (size / 2));
        outerRadius = (size - padding) / 2;
        viewHeight = measureSize(heightMeasureSpec);
        computeLayout();
    }

    /**
     * AT_MOST and EXACTLY both yield the spec's size, so the full offered height is taken even
     * when the parent only sets a limit; only UNSPECIFIED falls back to 500.
     */
    private int measureSize(int measureSpec) {
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        if (specMode == View.MeasureSpec.AT_MOST || specMode == View.MeasureSpec.EXACTLY) {
            return specSize;
        }
        // We will occupy exactly 500px
            return 500;
    }


    /**
     * Shifted to leftCenter, the point must lie left of the center and between radius and
     * outerRadius from it. The slope test uses int division, so y / x is truncated first: x =
     * -300, y = 100 gives 0 and passes; x = -100, y = 300 gives -3 and fails, rejecting points low
     * on the left.
     */
    private boolean hitTestLeft(int x, int y) {
        x = x - leftCenter.x;
        y = y - leftCenter.y;

        if (x < 0 && (x != 0 || !(y > -radius && y < -outerRadius))) {
            int distance_sqr = x * x + y * y;
            if (distance_sqr >= radius * radius && distance_sqr <= outerRadius * outerRadius) {

                return y / x > -0.577;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * Mirror of hitTestLeft around rightCenter: x must be positive and the truncated y / x at most
     * 0.577. x = 300, y = 100 gives 0 and passes; x = 100, y = 300 gives 3 and fails, while any
     * point above the center passes.
     */
    private boolean hitTestRight(int x, int y) {
        x = x - rightCenter.x;
        y = y - rightCenter.y;

        if (x > 0 && (x != 0 || !(y > -radius && y < -outerRadius))) {
            int distance_sqr = x * x + y * y;
            if (distance_sqr >= radius * radius && distance_sqr <= outerRadius * outerRadius) {

                return y / x <= 0.577;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * True for points strictly inside radius of the center, except those on the vertical line
     * through it where x is 0; this covers the whole disc, not just the drawn upper half.
     */
    private boolean hitTestCenter(int x, int y) {
        x = x - center.x;
        y = y - center.y;

        if (x * x + y * y < radius * radius) {
            if (x == 0) {
                return false;
            } else {
                double k = (double) y / x;
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In the offline state every touch is consumed without reaching the detector, so no part
        // reacts to taps.
        if (this.state == -1)
            return true;
        return gestureDetector.onTouchEvent(event);
    }


    public ControlListener getListener() {
        return listener;
    }

    public void setListener(ControlListener listener) {
        this.listener = listener;
    }

    /**
     * Receives a selection as an int state code.
     */
    public interface ControlListener {
        public void onSelected(int state);
    }

}
