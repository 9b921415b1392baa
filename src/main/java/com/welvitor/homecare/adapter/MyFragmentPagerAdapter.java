/*
 * Serves a list of fragments and optional titles to a ViewPager, and reports every page as changed
 * so that notifyDataSetChanged rebuilds all of them.
 */
package com.welvitor.homecare.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    public ArrayList<Fragment> fragments;//存放fragment的集合
    public ArrayList<String> titles;//标题集合

    /**
     * Leaves fragments null, so it must be assigned before the pager asks for the count.
     */
    public MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }//简单的构造，不需要titles


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Without titles the superclass default is returned; with titles, the list needs an entry
        // for every fragment index.
        if (titles != null) {
            return titles.get(position);
        } else {
            return super.getPageTitle(position);
        }

    }

    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }


    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
