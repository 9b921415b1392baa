/*
 * Plays an animated image decoded with android.graphics.Movie, scaled down to fit the space it is
 * given and centered there. The movie comes from the first styled attribute, from
 * setMovieResource, or from setMovie. onMeasure chooses the scale and size, onLayout the centering
 * offsets, and onDraw draws the frame at movieTime. When not paused, each draw advances movieTime
 * from the uptime clock and asks for the next frame, but only while the visible flag is set.
 * Unpausing moves movieBegin back so playback continues from the frame where it stopped.
 */
package com.welvitor.homecare.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import com.welvitor.homecare.R;

public class GifMovieView extends View {

	private Movie movie;

	private int movieResourceId;

	private long movieBegin;

	private int movieWidth;

	private int movieHeight;

	/**
	 * Used when the movie reports a duration of 0, so the modulo in updateMovieTime never divides
	 * by zero.
	 */
	private static final int DEFAULT_DURATION = 1000;

	private int movieTime = 0;

	private float movieScale;

	private float movieLeft;

	private float movieTop;

	/**
	 * Volatile, so a setPaused call from another thread is seen by the drawing thread.
	 */
	private volatile boolean paused = false;

	private boolean visible = true;

	public GifMovieView(Context context) {
		this(context, null);
	}

	public GifMovieView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs, defStyle);
		init(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	private void init(Context context, AttributeSet attrs, int defStyle) {
		// setLayerType exists only from API 11 on, so older devices skip this switch to software
		// rendering.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// Index 0 holds the resource id, with -1 when it is absent, and index 1 holds the initial
		// paused flag, false by default.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GifMoviewView, defStyle, R.style.Widget_GifMoviewView);
		movieResourceId = ta.getResourceId(0, -1);
		paused = ta.getBoolean(1,false);
		ta.recycle();

		if (movieResourceId != -1) {
			movie = decodeMovie(movieResourceId);
		}
	}
	
	public void setMovieResource(int movieResource) {
		this.movieResourceId = movieResource;
		// requestLayout follows because the measured size depends on the new movie's dimensions.
		movie = decodeMovie(this.movieResourceId);
		requestLayout();
	}

	private Movie decodeMovie(int resourceId) {
		InputStream is = getResources().openRawResource(resourceId);
		try {
			return Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// Nothing more to release.
			}
		}
	}

	public void setMovie(Movie movie) {
		this.movie = movie;
		requestLayout();
	}

	public Movie getMovie() {
		return this.movie;
	}

	/**
	 * onDraw recomputes movieTime from the clock on each frame while playing, so a time set here
	 * only stays on screen while the view is paused.
	 */
	public void setMovieTime(int time) {
		this.movieTime = time;
		invalidate();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			// Example: paused at movieTime 400 and resumed at uptime 10000 gives movieBegin 9600,
			// so a frame at uptime 10016 shows (10016 - 9600) % duration = 416.
			this.movieBegin = SystemClock.uptimeMillis() - this.movieTime;
		}
		invalidate();
	}

	public boolean isPaused() {

		return this.paused;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie != null) {
			int movieWidth = movie.width();
			int movieHeight = movie.height();
			float movieScaleWidth = 1f;

			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			// UNSPECIFIED gives no limit, so that side never shrinks the movie.
			if (widthMode != MeasureSpec.UNSPECIFIED) {
				int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
				if (movieWidth > maximumWidth) {
					movieScaleWidth = (float) movieWidth / (float) maximumWidth;
				}
			}

			float movieScaleHeight = 1f;
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			if (heightMode != MeasureSpec.UNSPECIFIED) {
				int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
				if (movieHeight > maximumHeight) {
					movieScaleHeight = (float) movieHeight / (float) maximumHeight;
				}
			}

			// The larger overshoot wins, and the scale never goes above 1. Example: a 400x200
			// movie with at most 200 wide and 300 high gives factors 2 and 1, so the scale is 0.5
			// and the view measures 200x100.
			this.movieScale = 1f / Math.max(movieScaleWidth, movieScaleHeight);
			this.movieWidth = (int) (movieWidth * this.movieScale);
			this.movieHeight = (int) (movieHeight * this.movieScale);
			setMeasuredDimension(this.movieWidth, this.movieHeight);
		} else {
			setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Centers the scaled movie in the view's actual size, which can be larger than the size
		// onMeasure asked for.
		this.movieLeft = (getWidth() - this.movieWidth) / 2f;
		this.movieTop = (getHeight() - this.movieHeight) / 2f;
		// Layout also overwrites the visible flag, along with the three visibility callbacks
		// below.
		this.visible = getVisibility() == View.VISIBLE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie != null) {
			if (!paused) {
				updateMovieTime();
				drawFrame(canvas);
				refresh();
			} else {
				drawFrame(canvas);
			}
		}
	}

	@SuppressLint("NewApi")
	private void refresh() {
		// When not visible, no new frame is requested, so the animation stops until something else
		// invalidates the view.
		if (visible) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// From API 16 on, the redraw is timed to the next display frame and not requested
				// at once.
				postInvalidateOnAnimation();
			} else {
				invalidate();
			}
		}
	}

	private void updateMovieTime() {
		long current = SystemClock.uptimeMillis();
		// movieBegin 0 means nothing has played yet, so the first frame drawn starts the clock.
		if (movieBegin == 0L) {
			movieBegin = current;
		}
		int movieDuration = this.movie.duration();
		if (movieDuration == 0) {
			movieDuration = DEFAULT_DURATION;
		}
		// Example: a 1500 ms movie 3200 ms after movieBegin shows frame 3200 % 1500 = 200.
		this.movieTime = (int) ((current - movieBegin) % movieDuration);
	}

	private void drawFrame(Canvas canvas) {
		this.movie.setTime(this.movieTime);
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(this.movieScale, this.movieScale);
		// The offsets are divided by the scale because the canvas is already scaled; a left of 50
		// at scale 0.5 becomes 100, which lands at 50 pixels on screen.
		this.movie.draw(canvas, this.movieLeft / this.movieScale, this.movieTop / this.movieScale);
		canvas.restore();
	}

	@SuppressLint("NewApi")
	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		// Screen, view and window visibility all write the same flag, so whichever callback runs
		// last decides whether frames keep coming.
		this.visible = screenState == SCREEN_STATE_ON;
		refresh();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		this.visible = visibility == VISIBLE;
		refresh();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		this.visible = visibility == VISIBLE;
		refresh();
	}
}
