/*
 * Feeds a ViewPager with a fragment list and gives PagerSlidingIconTabStrip, per page, a title
 * plus two icon resource ids: one from iconResIds and one from unshowIconResIds. Every list is
 * indexed by page position, so any list that is given must be at least as long as fragments.
 */
package com.ValbeTec.camera.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lib.com.astuetz.PagerSlidingIconTabStrip;

import java.util.ArrayList;

public class MyIconFragmentPagerAdapter extends FragmentPagerAdapter implements PagerSlidingIconTabStrip.TitleIconTabProvider{

	public ArrayList<Fragment> fragments;

	public ArrayList<String> titles;
	
	public ArrayList<Integer> iconResIds;
	
	public ArrayList<Integer> unshowIconResIds;
	
	
	/**
	 * Leaves fragments null, so it must be assigned before the pager asks for a count.
	 */
	public MyIconFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public MyIconFragmentPagerAdapter(FragmentManager fm,ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments=  fragments;
	}
	
	public MyIconFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments,ArrayList<String> titles) {
		super(fm);
		this.fragments=  fragments;
		this.titles=  titles;
	}
	
	public MyIconFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments,ArrayList<String> titles,ArrayList<Integer> iconResIds,ArrayList<Integer> unshowIconResIds) {
		super(fm);
		this.fragments=  fragments;
		this.titles=  titles;
		this.iconResIds= iconResIds;
		this.unshowIconResIds= unshowIconResIds;
	}

	
	
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
	/**
	 * POSITION_NONE makes the ViewPager rebuild every page on each notifyDataSetChanged.
	 */
	@Override  
	public int getItemPosition(Object object) {
	    return POSITION_NONE;  
	} 
	
	@Override
	public CharSequence getPageTitle(int position) {
        if(titles!=null){
        	return titles.get(position);  
        }else{
        	return super.getPageTitle(position);
		}
    }

	@Override
	public int getPageIconResId(int position) {
		// Returns -1 for every page when the list is null or empty. A non-empty list shorter than
		// fragments throws IndexOutOfBoundsException for the later pages.
		if(iconResIds!=null&&!iconResIds.isEmpty()){
			return iconResIds.get(position);
		}
		return -1;
	}  
	
	@Override
	public int getPageUnshowIconResId(int position) {
		// Follows the same rule as getPageIconResId, but reads unshowIconResIds.
		if(unshowIconResIds!=null&&!unshowIconResIds.isEmpty()){
			return unshowIconResIds.get(position);
		}
		return -1;
	}
}
