/*
 * Shows the welcome pages in a ViewPager with a dot indicator and records, on leaving, that they
 * were seen. The adapter builds image pages first and a closing page last. The indicator follows
 * the pager and refreshes the options menu on each page change. Back calls setFirstOpen, returns
 * RESULT_OK and posts a DialogDismissEvent.
 */
package com.welvitor.homecare.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBarActivity;

import com.viewpagerindicator.CirclePageIndicator;
import com.welvitor.homecare.R;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.dialogManager.DialogDismissEvent;
import com.welvitor.homecare.fragment.BlankFragment;
import com.welvitor.homecare.fragment.WelcomeFragment;

import de.greenrobot.event.EventBus;

public class WelcomeActivity extends ActionBarActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the inflated views
        // would not pick it up.
        setTheme(R.style.Theme_Homecare_ToolBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        setupViewPager();
    }

    private void setupViewPager() {
        // Three pages: WelcomeFragment's images, then a last BlankFragment page whose button leaves
        // the welcome pages.
        WelcomePagerAdapter mainPagerAdapter = new WelcomePagerAdapter(getSupportFragmentManager(), 3);
        ViewPager pager = (ViewPager)findViewById(R.id.mainpager);
		pager.setAdapter(mainPagerAdapter);
		// With three pages, a limit of two keeps every page alive whichever one is shown, so
		// swiping never rebuilds a page.
		pager.setOffscreenPageLimit(2);
		CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.titles);
		indicator.setViewPager(pager);
		indicator.setFillColor(getResources().getColor(android.R.color.black));
		indicator.setSnap(true);
        indicator.setCurrentItem(0);
        // The listener goes on the indicator rather than the pager, because the indicator is bound
        // to the pager above and passes its page events on.
        indicator.setOnPageChangeListener(new OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
            	supportInvalidateOptionsMenu();
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            	
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            	
            }
        }); 
    }
    
    @Override
    public void onBackPressed() {
    	// Back, like the last page's button, leaves here. It marks the welcome screens as seen,
    	// reports RESULT_OK to the caller and hands the start-up dialog queue on.
    	MyPreferenceManager.getInstance().setFirstOpen();
        setResult(RESULT_OK);
        finish();
        // finish only schedules the close, so the event is still posted from this call.
        EventBus.getDefault().post(new DialogDismissEvent());
    }
    
    class WelcomePagerAdapter extends FragmentStatePagerAdapter{
    	private final int pageCount;
    	
    	
    	public WelcomePagerAdapter(FragmentManager fm, int pageCount) {
			super(fm);
			this.pageCount = pageCount;
		}
    	
    	@Override
		public int getCount() {
			return pageCount;
		}
    	
    	@Override
		public Fragment getItem(int position) {
    		// With three pages, positions 0 and 1 become WelcomeFragment images and position 2 the
    		// BlankFragment, which is given the third image, its position and the page count.
    		return position < pageCount - 1 ? WelcomeFragment.newInstance(position)
    				: BlankFragment.newInstance(R.drawable.welcome_03, position, pageCount);
		}
    }

	
}
