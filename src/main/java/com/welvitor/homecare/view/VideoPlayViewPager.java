/*
 * A ViewPager that lets a registered PlayState stop it from taking swipes: while that state
 * reports full screen or playing, touches stay with the children instead of turning pages.
 * Otherwise the normal paging check runs, and an IllegalArgumentException from it is caught and
 * treated as no interception.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.peltelin.LogSwitch;

/**
 * ViewPager that stops intercepting touches while the video is full screen or playing.
 */
public class VideoPlayViewPager extends ViewPager {

    public interface PlayState {
        boolean isFullScreen();

        boolean isPlaying();
    }

    public PlayState playState;
    
	public VideoPlayViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VideoPlayViewPager(Context context) {
		super(context);
	}
	/**
	 * Replaces any earlier state; passing null restores plain ViewPager behaviour.
	 */
	public void addPlayState(PlayState st){
		this.playState=st;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
		    if (playState!=null) {
		        if(playState.isFullScreen()||playState.isPlaying()){ 
		            return false;
		        }
		    }
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
		    if(LogSwitch.isLogOn)
			e.printStackTrace();
			return false;
		}
	}

}
