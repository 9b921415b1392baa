/*
 * A slide-out menu container with two children, a left menu (child 0) and a main panel (child 1),
 * moved by a ViewDragHelper. offset is the main panel's left edge, kept within 0..openWidth. Every
 * change of offset goes through onOffsetChanged, which scales and fades both panels and tells the
 * DragListener about dragging, opening and closing. open and close either animate through
 * smoothSlideViewTo and computeScroll or jump straight to the end. While stopDrop is true, which
 * is its starting value, drags are pinned at 0 and open()/close() only update isOpened.
 */
package com.ValbeTec.camera.resideMenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ValbeTec.camera.fragment.wificonfig.BaseFragment;
import com.peltelin.LogSwitch;
import com.nineoldandroids.view.ViewHelper;
import com.welvitor.homecare.activity.MainActivity;

public class DragLayout extends FrameLayout {
	private RelativeLayout leftLayout;
	private FrameLayout mainLayout;
	private ImageView imageView;
	/**
	 * Set in onSizeChanged to 75% of the menu's measured width; the farthest the main panel moves
	 * right.
	 */
	private int openWidth;
    //内容部分的宽高
	private int contentWidth;
	private int contentHeight;
    //内容部分的位置
	private int offset;
	/**
	 * Set by an edge touch or open() and cleared by close(); onInterceptTouchEvent accepts it as
	 * one reason to intercept.
	 */
	private boolean isOpened;
	private MainActivity mainActivity;
	private DragListener dragListener;
    private final boolean isDragEnabled = false;
    private Status status = Status.Close;
    private boolean stopDrop = true;
    /**
	 * class to deal with the drag action of the layout.
	 */
	private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
		
		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx)
		{
            // With stopDrop on, every drag is pinned at 0. Otherwise the limits are checked
            // against offset plus dx, not left, so dragging either child keeps the panel within
            // 0..openWidth.
            if (isbStopDrop())
			{
				return 0;
			}
			if (offset + dx < 0)
				return 0;
			if (offset + dx > openWidth)
				return openWidth;
			return left;
		}
		
		@Override
		public int getViewHorizontalDragRange(View child)
		{
			return contentWidth;
		}
		
		@Override
		public void onEdgeTouched(int edgeFlags, int pointerId)
		{
			super.onEdgeTouched(edgeFlags, pointerId);
			isOpened = true;
		}
		
		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy)
		{
           //如果是触摸的是主内容部分的View
            if (changedView == mainLayout)
			{
				// The main panel's left is the offset itself. The menu's left is treated as a
				// change, because the menu is laid back at 0 after each move. Example: offset 300
				// with the menu dragged to left -50 gives offset 250.
				offset = left;
			}
			else
			{
				offset += left;
			}

			if (offset < 0)
				offset = 0;
			else if (offset > openWidth)
				offset = openWidth;
            //如果是触摸的是左侧菜单部分的View
            if (changedView == leftLayout)
			{
				// Dragging the menu moves the main panel instead: the menu snaps back to 0 and the
				// main panel follows offset.
				leftLayout.layout(0, 0, contentWidth, contentHeight);
				mainLayout.layout(offset, 0, offset + contentWidth, contentHeight);
			}
			onOffsetChanged(offset);
		}
		
		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel)
		{
			super.onViewReleased(releasedChild, xvel, yvel);
			// A fling decides first: moving right opens and moving left closes. At rest the
			// threshold depends on the child. With openWidth 600, the main panel opens past 180
			// and the menu past 420.
			if (xvel > 0)
			{
				open();
			}
			else if (xvel < 0)
			{
				close();
			}
			else if (releasedChild == mainLayout && offset > openWidth * 0.3)
			{
				open();
			}
			else if (releasedChild == leftLayout && offset > openWidth * 0.7)
			{
				open();
			}
			else
			{
				close();
			}
		}
		
		@Override
		public boolean tryCaptureView(View child, int pointerId)
		{
			// Either child may be captured; clampViewPositionHorizontal sets the limits.
			return true;
		}
	};
	private final GestureDetectorCompat gestureDetector;
	private Status lastStatus = Status.Close;
	private ViewDragHelper dragHelper;
	private Context context;
	
	public enum Status
	{
		Drag, Open, Close
	}
	
	public DragLayout(Context context)
	{
		this(context, null);
	}
	
	public DragLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
		this.context = context;
	}
	
	public DragLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		gestureDetector = new GestureDetectorCompat(context, new DragGestureListener());
		dragHelper = ViewDragHelper.create(this, dragCallback);
		// Left-edge tracking is what makes onEdgeTouched fire, and that sets isOpened.
		dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
	}
	/**
	 * Animates only when stopDrop is off, but clears isOpened in every case.
	 */
	public void close()
	{
        if (!isbStopDrop()) {
            close(true);
        }
		isOpened = false;
	}

    public void close(boolean isSmooth) {
		// smoothSlideViewTo returns true while movement remains, and computeScroll then drives it
		// frame by frame; the non-smooth branch jumps to 0 at once.
		if (isSmooth)
		{
			// use ViewDragHelper to deal with a smooth scroll.

			if (dragHelper.smoothSlideViewTo(mainLayout, 0, 0)) {
				ViewCompat.postInvalidateOnAnimation(DragLayout.this);
			}
		}
		else
		{
			offset = 0;
			mainLayout.layout(0, 0, contentWidth, contentHeight);
			onOffsetChanged(0);
		}
	}
	
	/**
	 * apply the alpha and scale change .
	 */
	private void applyScale(float ratio)
	{
		/** mainLayout scale */
		final float scalePercent = 0.15f; // 0.85- 1.0f
		// At ratio 0 the main panel is full size and at ratio 1 it is 0.85. The menu goes from
		// half size, transparent and shifted left by its width/3.3, to full size, opaque and in
		// place.
		float scale = 1 - scalePercent * ratio;
		ViewHelper.setScaleX(mainLayout, scale);
		ViewHelper.setScaleY(mainLayout, scale);
		
		/** menuLayout alpha*/
		final float alphaPercent = 0.0f; // 0.0 - 1.0f
		float alpha = alphaPercent + (1 - alphaPercent) * ratio;
		ViewHelper.setTranslationX(leftLayout, -leftLayout.getWidth() / 3.3f + leftLayout.getWidth() / 3.3f * ratio);
		/** menuLayout scale*/
		final float scalePercentMenu = 0.5f; // 0.5 - 1.0f
		float scaleMenu = scalePercentMenu + (1 - scalePercentMenu) * ratio;
		ViewHelper.setScaleX(leftLayout, scaleMenu);
		ViewHelper.setScaleY(leftLayout, scaleMenu);
		// The background's filter then goes from opaque black at ratio 0 to fully transparent at
		// ratio 1, so the layout needs a background drawable.
		ViewHelper.setAlpha(leftLayout, alpha);
		
		/** viewgroup background color*/
		getBackground().setColorFilter(blendColor(ratio, Color.BLACK, 0), PorterDuff.Mode.SRC_OVER);
	}
	
	@Override
	public void computeScroll()
	{
		// Advances the settle animation; each step reaches onViewPositionChanged and through it
		// onOffsetChanged.
		if (dragHelper.continueSettling(true))
		{
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}
	
	public MainActivity getMainActivity()
	{
		return mainActivity;
	}
	
	public Status getStatus()
	{
		// Recomputed from offset on every call, so it overwrites whatever setStatus stored.
		if (offset == 0)
		{
			status = Status.Close;
		}
		else if (offset == openWidth)
		{
			status = Status.Open;
		}
		else
		{
			status = Status.Drag;
		}
		return status;
	}
	
	public ViewGroup getVg_left()
	{
		return leftLayout;
	}
	
	public ViewGroup getVg_main()
	{
		return mainLayout;
	}
	public boolean isbStopDrop() {
        return stopDrop;
    }

    @Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// The child order is fixed: index 0 must be a RelativeLayout and index 1 a FrameLayout, or
		// these casts fail.
		leftLayout = (RelativeLayout) getChildAt(0);
		mainLayout = (FrameLayout) getChildAt(1);
		leftLayout.setClickable(true);
		mainLayout.setClickable(true);
	}
	
	/**
	 * Intercepts only when all three hold: the helper wants the event, the menu is open or
	 * BaseFragment.isInDisableDirection accepts the event, and the gesture detector reports a
	 * mostly horizontal scroll. Because of short-circuiting, the detector sees an event only when
	 * the first two pass.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
        //如果允许滚动或者isOpened==true(已经滑出) &&向右滑动   才能
        return dragHelper.shouldInterceptTouchEvent(ev) &&
                (isOpened || BaseFragment.isInDisableDirection(ev)) &&
                gestureDetector.onTouchEvent(ev);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{

        // The given bounds are ignored: both children take the menu's measured size, and the main
        // panel is shifted by offset.
        leftLayout.layout(0, 0, contentWidth, contentHeight);
        mainLayout.layout(offset, 0, offset + contentWidth, contentHeight);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		contentWidth = leftLayout.getMeasuredWidth();
		contentHeight = leftLayout.getMeasuredHeight();
		// Example: an 800 px menu gives openWidth 600.
		openWidth = (int) (contentWidth * 0.75f);

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
        try {
            // Exceptions from the helper are caught and printed only when logging is on. Returning
            // false means this layout never reports an event as consumed.
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
        return false;
	}
	
	public void open()
	{
		if (!isbStopDrop()) {
			open(true);
		}
		isOpened = true;
	}
	public void open(boolean isSmooth)
	{
		if (isSmooth)
		{
			// use ViewDragHelper to deal with a smooth scroll.
			if (dragHelper.smoothSlideViewTo(mainLayout, openWidth, 0))
			{
				ViewCompat.postInvalidateOnAnimation(DragLayout.this);
			}
			
		}
		else
		{
			offset = openWidth;
			mainLayout.layout(openWidth, 0, openWidth + contentWidth, contentHeight);
			onOffsetChanged(openWidth);
		}
	}
	public void setDragListener(DragListener dragListener)
	{
		this.dragListener = dragListener;
	}
	
	/**
	 * apply the scale for the given offset and notify the listener.
	 */
	private void onOffsetChanged(int offset)
	{
		// Without a listener nothing is applied, not even the scale and background changes.
		if (dragListener == null)
			return;
		// Example: offset 300 with openWidth 600 gives ratio 0.5.
		float ratio = offset / (float) openWidth;
		applyScale(ratio);
		dragListener.onDrag(ratio);
		// onClose and onOpen fire only when the status changes, so repeated offsets at 0 or at
		// openWidth do not call them again.
		if (lastStatus != getStatus() && getStatus() == Status.Close)
		{
			dragListener.onClose();
		}
		else if (lastStatus != getStatus() && getStatus() == Status.Open)
		{
			dragListener.onOpen();
		}
		lastStatus = getStatus();
	}

	public void setMainActivity(MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
	}
	
	public void setStatus(Status status)
	{
		this.status = status;
	}

    public void setbStopDrop(boolean stopDrop) {
        this.stopDrop = stopDrop;
    }

    /**
	 * color value changing.
	 */
	private Integer blendColor(float ratio, Object start, Integer end)
	{
		// Blends two ARGB ints channel by channel. Example: from black to 0 at ratio 0.5, alpha is
		// 255 + (int)(-127.5) = 128 and RGB stays 0.
		int startColor = (Integer) start;
		int startA = (startColor >> 24) & 0xff;
		int startR = (startColor >> 16) & 0xff;
		int startG = (startColor >> 8) & 0xff;
		int startB = startColor & 0xff;
		
		int endA = (end >> 24) & 0xff;
		int endR = (end >> 16) & 0xff;
		int endG = (end >> 8) & 0xff;
		int endB = end & 0xff;
		
		return startA + (int) (ratio * (endA - startA)) << 24
				| (startR + (int) (ratio * (endR - startR))) << 16
				| (startG + (int) (ratio * (endG - startG))) << 8
				| startB + (int) (ratio * (endB - startB));
		
	}
	
	public interface DragListener
	{
		/** open */
		void onOpen();
		
		/** close */
		void onClose();
		
		/** Callback frequently during draging */
		void onDrag(float percent);
	}

	
	public class DragGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// Counts as a drag only when the horizontal movement is at least as large as the
			// vertical.
			return Math.abs(distanceY) <= Math.abs(distanceX);
		}
	}

}
