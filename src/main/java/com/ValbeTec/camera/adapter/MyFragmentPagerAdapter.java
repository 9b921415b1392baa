/*
 * Feeds a ViewPager with pages from a fragment list, and gives each tab a title from a parallel
 * string list, which must be at least as long as the fragments when it is given.
 */
package com.ValbeTec.camera.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter{

	public ArrayList<Fragment> fragments;

	public ArrayList<String> titles;
	
	/**
	 * Leaves fragments null, so it must be assigned before the pager asks for a count.
	 */
	public MyFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public MyFragmentPagerAdapter(FragmentManager fm,ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments=  fragments;
	}
	
	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments,ArrayList<String> titles) {
		super(fm);
		this.fragments=  fragments;
		this.titles=  titles;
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
	 * POSITION_NONE makes the ViewPager treat every page as changed on each notifyDataSetChanged
	 * and rebuild it, so edits to fragments show up.
	 */
	@Override  
	public int getItemPosition(Object object) {
	    return POSITION_NONE;  
	} 
	
	@Override
	public CharSequence getPageTitle(int position) {
        // With no titles, this falls back to the PagerAdapter default, which is null.
        if(titles!=null){
        	return titles.get(position);  
        }else{
        	return super.getPageTitle(position);
		}
    }  
}
