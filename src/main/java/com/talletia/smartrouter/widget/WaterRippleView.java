/*
 * Draws a scrolling chart of integer samples as a filled, smoothed wave whose newest value enters
 * at the right edge. onSizeChanged sizes the point list from the width and interval, and
 * initPoints lays out fixed x positions. setValue rescales the vertical range, then addPoint
 * shifts stored values one slot left, and the view is invalidated. Each onDraw maps values to
 * pixel heights with computeWaveY, fits separate cubic splines through x and y with computeCurve,
 * and fills the sampled path with the gradient. addPoint ignores values until onSizeChanged has
 * set pointCount.
 */
package com.talletia.smartrouter.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.welvitor.homecare.R;

import java.util.LinkedList;
import java.util.List;

public class WaterRippleView extends View {

    public final Paint fillPaint = new Paint();
    public final  Paint strokePaint = new Paint();
    public final Path linePath = new Path();
    public final Path curvePath = new Path();
    /**
     * Holds pointCount entries once laid out. Each x stays fixed per slot, and y holds the raw
     * sample, not a pixel height.
     */
    public final List<Point> points = new LinkedList<Point>();
    /**
     * Scratch lists, refilled on every drawWave call.
     */
    public final List<Integer> xValues = new LinkedList<Integer>();
    public final List<Integer> yValues = new LinkedList<Integer>();
    public boolean showOutline = true;
    /**
     * Number of straight pieces each spline piece is sampled into.
     */
    public int segments = 12;
    public boolean showPoints;
    public boolean showLine;
    public int viewWidth;
    public int viewHeight;
    /**
     * Pixel spacing between neighbouring slots, also used as a divisor in onSizeChanged.
     */
    public int interval = 30;


    public int strokeColor = 0xFFFFFFFF;
    public int gradientStartColor = 0xFF41D1F5;
    public int gradientEndColor = 0xFF0FB0F0;
    public int strokeWidth = 1;


    public int pointCount;
    /**
     * Fraction of the height left as margin below the baseline and above the highest value.
     */
    public float waveRatio = 0.25f;

    public int baseOffset;
    public int lastValue;
    public int showCounter;
    /**
     * Sample value mapped to the top of the wave range. It stays -1 unless initAttributes ran, and
     * setValue rescales it.
     */
    public int maxUserDate = -1;
    public int threshold;

    public WaterRippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public WaterRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Skips initAttributes, so fillPaint gets no shader and maxUserDate stays -1.
     */
    public WaterRippleView(Context context) {
        super(context);
    }


    /**
     * Fits a natural cubic spline through values spaced one parameter step apart, so n inputs give
     * n-1 Cubic pieces; at least two inputs are needed. gamma and delta are the forward sweep of
     * the tridiagonal solve for the slopes, and the backward loop fills derivative. Piece i yields
     * input i at t=0 and input i+1 at t=1, with matching slopes at the joins.
     */
    private List<Cubic> computeCurve(final List<Integer> input) {

        int size = input.size() - 1;

        final float[] gamma = new float[size + 1];
        final float[] delta = new float[size + 1];
        final float[] derivative = new float[size + 1];

        // natural cubic spline: solve the tridiagonal system for the derivatives at each point
        gamma[0] = 0.5f;
        for (int i = 1; i < size; i++) {
            gamma[i] = 1 / (4 - gamma[i - 1]);
        }
        gamma[size] = 1 / (2 - gamma[size - 1]);

        delta[0] = 3 * (input.get(1) - input.get(0)) * gamma[0];
        for (int i = 1; i < size; i++) {
            delta[i] = (3 * (input.get(i + 1) - input.get(i - 1)) - delta[i - 1]) * gamma[i];
        }
        delta[size] = (3 * (input.get(size) - input.get(size - 1)) - delta[size - 1]) * gamma[size];

        derivative[size] = delta[size];
        for (int i = size - 1; i >= 0; --i)
            derivative[i] = delta[i] - gamma[i] * derivative[i + 1];

        final List<Cubic> result = new LinkedList<Cubic>();
        for (int i = 0; i < size; ++i)
            result.add(new Cubic(input.get(i), derivative[i],
                    3 * (input.get(i + 1) - input.get(i)) - 2 * derivative[i] - derivative[i + 1],
                    2 * (input.get(i) - input.get(i + 1)) + derivative[i] + derivative[i + 1]));

        return result;
    }



    /**
     * Holds one spline piece, start + linear·t + quadratic·t² + cubic·t³, meant for t from 0 to 1.
     * eval computes it in Horner form.
     */
    public class Cubic {
        public final float start;
        public final float linear;
        public final float quadratic;
        public final float cubic;

        public Cubic(float start, float linear, float quadratic, float cubic) {
            this.start = start;
            this.linear = linear;
            this.quadratic = quadratic;
            this.cubic = cubic;
        }

        public float eval(final float t) {
            return start + t * (linear + t * (quadratic + t * (cubic)));
        }
    }

    /**
     * The two end slots return viewHeight so the filled path closes along the bottom. Other
     * samples are clamped to maxUserDate and scaled from the baseline viewHeight-baseOffset up to
     * baseOffset. Example: height 200 and waveRatio 0.25 give baseOffset 50. With maxUserDate 512,
     * a sample of 256 maps to 150-100*256/512=100 and 512 maps to 50. Zero or negative samples
     * stay on the baseline.
     */
    private int computeWaveY(int y, int index) {


        if (index == 0 || index == pointCount -1)
        {
            return viewHeight;

        }

        int sy = viewHeight - baseOffset;
        if(y > maxUserDate) {

                y = maxUserDate;

        }
        if(y > 0){
            int ylen = viewHeight - baseOffset*2;
            sy  = sy - (ylen*y/ (maxUserDate));

        }
        if(sy < 0)
        {
            sy = 0;
        }

        return sy;
    }


    /**
     * Splines x and y independently over the slot index, which makes the curve parametric, then
     * samples each piece at segments steps. With 18 points and 12 segments that is 17*12=204
     * lineTo calls.
     */
    private void drawWave(Canvas c)
    {

        xValues.clear();
        yValues.clear();

        for (int i = 0; i < points.size(); i++)
        {
            xValues.add(points.get(i).x);

            yValues.add(computeWaveY(points.get(i).y, i));
        }



        final List<Cubic> xPoints = computeCurve(xValues);
        final List<Cubic> yPoints = computeCurve(yValues);

        curvePath.moveTo(xPoints.get(0).eval(0), yPoints.get(0).eval(0));

        for (int i = 0; i < xPoints.size(); ++i) {

            // j starts at 1 because t=0 of piece i repeats t=1 of piece i-1.
            for (int j = 1; j <= segments; ++j) {
                final float u = j / (float) segments;

                curvePath.lineTo(xPoints.get(i).eval(u), yPoints.get(i).eval(u));
            }
        }

        c.drawPath(curvePath, fillPaint);

        if (showOutline) {
            c.drawPath(curvePath, strokePaint);
        }


    }

    /**
     * Marks each slot with a radius-5 circle at its mapped height, drawn with the gradient fill
     * paint.
     */
    private void drawPoints(Canvas c) {
        if (!showPoints) {
            return;
        }

        for (int j = 0; j < points.size(); ++j) {
            Point p = points.get(j);
            c.drawCircle(p.x, computeWaveY(p.y, j), 5, fillPaint);
        }
    }

    /**
     * In edit mode it returns before anything is read, leaving the paints unstyled. Absent
     * attributes fall back to app resources, and maxUserDate falls back to 512.
     */
    private void initAttributes(Context context, AttributeSet attributeSet) {
        if (isInEditMode()) {
            return;
        }

        if (attributeSet == null) {
            throw new IllegalArgumentException("Attributes should be provided to this view");
        }

        final TypedArray themedAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.WaterRippleBackground);

        strokeColor = themedAttributes.getColor(R.styleable.WaterRippleBackground_valueStrokeColor, getResources().getColor(R.color.white));
        gradientStartColor = themedAttributes.getColor(R.styleable.WaterRippleBackground_valueGradientStartColor, getResources().getColor(R.color.GradientBeginColor));
        gradientEndColor = themedAttributes.getColor(R.styleable.WaterRippleBackground_valueGradientEndColor, getResources().getColor(R.color.GradientEndColor));
        interval = (int) themedAttributes.getDimension(R.styleable.WaterRippleBackground_valueInterval, getResources().getDimension(R.dimen.intervalWidth));
        strokeWidth = (int) themedAttributes.getDimension(R.styleable.WaterRippleBackground_valueStrokeWidth, getResources().getDimension(R.dimen.strokeWidth));

        showPoints = themedAttributes.getBoolean(R.styleable.WaterRippleBackground_valueShowPoints, false);
        showLine = themedAttributes.getBoolean(R.styleable.WaterRippleBackground_valueShowLine, false);
        showOutline = themedAttributes.getBoolean(R.styleable.WaterRippleBackground_valueShowOutline, true);

        waveRatio = themedAttributes.getFloat(R.styleable.WaterRippleBackground_valueWaveRatio, 0.25f);
        segments = themedAttributes.getInt(R.styleable.WaterRippleBackground_valueWaveSegments, 12);

        maxUserDate = themedAttributes.getInt(R.styleable.WaterRippleBackground_maxuserdate, 512);
        themedAttributes.recycle();
        
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(strokeWidth);

        // viewHeight is still 0 here. onSizeChanged replaces this shader with one spanning the
        // real height, because getShader is then non-null.
        LinearGradient gradient = new LinearGradient(0, 0, 0, viewHeight, new int[] {gradientStartColor, gradientEndColor}, null, Shader.TileMode.REPEAT);
        fillPaint.setShader(gradient);

        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);


    }

    /**
     * Copies values one slot toward lower x, from pointCount-5 down to 3, and stores the new value
     * in slot 2 at x = viewWidth. Slots 0 and 1 and the last four slots are never written here, so
     * they keep the zeros from initPoints.
     */
    public void addPoint(int y)
    {
        if(pointCount <= 0) {
            return;
        }

        for (int i = pointCount - 5; i > 2; i--) {
            points.get(i).y = points.get(i - 1).y;

        }
        points.get(2).y = y;
    }

    public int getMaxUserDate() {
        return maxUserDate;
    }

    /**
     * Rebuilding leaves slots 0 and 1 sharing x = viewWidth+interval, then steps left by interval
     * and repeats the final x. Example: width 300 and interval 30 give 18 slots at x 330, 330,
     * 300, 270 … -120, -120.
     */
    public void initPoints()
    {
        if(pointCount <= 0) {
            return;
        }

        // Points are rebuilt when the count or width changes. Otherwise only the values from
        // index 2 are cleared.
        if(points.size() != pointCount || points.get(0).x != viewWidth + interval)
        {
            points.clear();
            points.add(new Point(viewWidth + interval, 0));

            for (int i = 0; i < pointCount - 2; i++) {
                points.add(new Point(viewWidth - (i - 1) * interval, 0));
            }
            points.add(new Point(points.get(points.size() - 1).x, 0));
        }else
        {

            for (int i = 2; i < pointCount; i++) {
                points.get(i).y = 0;
            }
        }


        invalidate();
    }

    /**
     * Counts calls made while lastValue is zero. The first five return true and later ones false,
     * until a call sees a nonzero lastValue and resets the count.
     */
    public boolean isShow()
    {
        if (this.lastValue == 0) {

            showCounter++;

            if (showCounter <= 5) {
                return true;
            } else {
                return false;
            }
        }else
        {
            showCounter = 0;
            return true;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        drawPoints(canvas);

        linePath.reset();
        curvePath.reset();

        // Joins the stored values as pixel y directly, without computeWaveY.
        if (showLine && points.size() > 1) {

            linePath.moveTo(points.get(0).x, points.get(0).y);

            for (int i = 1; i < points.size(); i++) {
                linePath.lineTo(points.get(i).x, points.get(i).y);
            }
            canvas.drawPath(linePath, strokePaint);
        }

        if (points.size() > 2) {
            drawWave(canvas);
        }


    }

    /**
     * Example: width 300 and interval 30 give pointCount 300/30+8=18. A width leaving a remainder
     * adds one, so 310 gives 19.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        baseOffset = (int) (viewHeight * waveRatio);
        if (fillPaint.getShader() != null) {
            fillPaint.setShader(new LinearGradient(0, 0, 0, viewHeight, new int[] {gradientStartColor, gradientEndColor}, null, Shader.TileMode.REPEAT));
        }
        pointCount = viewWidth / interval + 8;
        if(viewWidth%interval > 0)
        {
            pointCount += 1;
        }

        initPoints();

    }

    public void setMaxUserDate(int date)
    {
        this.maxUserDate = date;
    }

    /**
     * currentMax covers the new value and every stored y, including the one addPoint is about to
     * overwrite.
     */
    public void setValue(int value)
    {

        this.lastValue = value;

        int currentMax = 0;
        for (Point point : points)
        {
            if(point.y >  currentMax) {
                currentMax = point.y;
            }
        }

        if(value > currentMax)
        {
            currentMax = value;
        }

        // Growth example: maxUserDate 512 gives threshold 15. A currentMax of 500 (at least 497)
        // gives multiple 0 and a scale of 1024, while 1100 gives multiple 2 and 1536.
        threshold = getMaxUserDate() * 3 / 100;

        if(getMaxUserDate() > 0 && currentMax >= getMaxUserDate() - threshold)
        {
            int multiple = currentMax/getMaxUserDate();
            setMaxUserDate(getMaxUserDate()*(multiple+1));
        }
        else if(currentMax != 0 && getMaxUserDate() > 512)
        {
            int multiple = getMaxUserDate()/currentMax;
            if(multiple > 1)
            {
                setMaxUserDate(getMaxUserDate()/multiple);
            }
        }

        addPoint(value);



        invalidate();
    }


}
