/*
 * Feeds fragments, titles and two lists of icon resource ids to a ViewPager, and to
 * PagerSlidingIconTabStrip through the TitleIconTabProvider methods. Each list is indexed by page
 * position. The icon getters return -1 instead of an id when their list is null or empty, and
 * POSITION_NONE makes every page rebuild on notifyDataSetChanged.
 */
package com.welvitor.homecare.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lib.com.astuetz.PagerSlidingIconTabStrip;

import java.util.ArrayList;

/**
 * 带有图标的标签
 */
public class MyIconFragmentPagerAdapter extends FragmentPagerAdapter
        implements PagerSlidingIconTabStrip.TitleIconTabProvider {
    public ArrayList<Fragment> fragments;//存放fragment的集合
    public ArrayList<String> titles;//标题集合
    public ArrayList<Integer> iconResIds;//图标资源集合
    public ArrayList<Integer> unshownIconResIds;//非选中状态图标资源集合

    /**
     * Leaves fragments null, so it must be set before getCount runs.
     */
    public MyIconFragmentPagerAdapter(FragmentManager fm) {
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
    public int getPageIconResId(int position) {
        // A non-empty list must hold an id for every page position, or get throws
        // IndexOutOfBoundsException; e.g. three fragments with two ids fail at position 2.
        if (iconResIds != null && !iconResIds.isEmpty()) {
            return iconResIds.get(position).intValue();
        } else {
            return -1;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {

        if (titles != null) {
            return titles.get(position);
        } else {
            return super.getPageTitle(position);
        }

    }

    @Override
    public int getPageUnshowIconResId(int position) {
        // Same rule as getPageIconResId, applied to the unselected-state ids.
        if (unshownIconResIds != null && !unshownIconResIds.isEmpty()) {
            return unshownIconResIds.get(position).intValue();
        } else {
            return -1;
        }
    }

    public MyIconFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }


    public MyIconFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    /**
     * 五个参数的构造方法
     */
    public MyIconFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles,
                                      ArrayList<Integer> iconResIds, ArrayList<Integer> unshownIconResIds) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
        this.iconResIds = iconResIds;
        this.unshownIconResIds = unshownIconResIds;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
