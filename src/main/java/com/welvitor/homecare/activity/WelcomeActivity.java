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
import com.welvitor.homecare.fragment.WelcomeFragment;

public class WelcomeActivity extends ActionBarActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the content view is
        // inflated.
        setTheme(R.style.Theme_Homecare_ToolBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        setupViewPager();
    }

    private void setupViewPager() {
        // Three pages match the three images in WelcomeFragment. Any position past 2 would show an
        // empty ImageView.
        WelcomePagerAdapter mainPagerAdapter = new WelcomePagerAdapter(getSupportFragmentManager(), 3);
        ViewPager pager = (ViewPager)findViewById(R.id.mainpager);
		pager.setAdapter(mainPagerAdapter);
		// With three pages, a limit of 2 keeps every page attached, so the state adapter never
		// tears one down during swipes.
		pager.setOffscreenPageLimit(2);
		CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.titles);
		indicator.setViewPager(pager);
		indicator.setFillColor(getResources().getColor(android.R.color.black));
		indicator.setSnap(true);
        indicator.setCurrentItem(0);
        // After setViewPager the indicator acts as the pager's listener and forwards events. That
        // is why the listener goes on the indicator rather than the pager.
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
    	// Back is the only exit here. It marks the welcome screens as seen and reports RESULT_OK
    	// to the caller.
    	MyPreferenceManager.getInstance().setFirstOpen();
        setResult(RESULT_OK);
        finish();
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
    		return WelcomeFragment.newInstance(position);
		}
    }

	
}
