package com.daldatia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** Pages of fragments, each with the title its tab shows. */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<String> mTitles = new ArrayList<>();
    private final List<Fragment> mFragments = new ArrayList<>();

    public MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /** Titles and fragments go by index: titles.get(i) is the tab of fragments.get(i). */
    public void addTitlesAndFragments(List<String> titles, List<Fragment> fragments) {
        mTitles.addAll(titles);
        mFragments.addAll(fragments);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
