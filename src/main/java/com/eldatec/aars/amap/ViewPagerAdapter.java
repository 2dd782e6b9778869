package com.eldatec.aars.amap;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;

import android.support.v4.view.PagerAdapter;

public class ViewPagerAdapter extends PagerAdapter {
    public ViewPager viewPager;
    public View firstView, secondView;

    public ViewPagerAdapter(ViewPager viewPager, View firstView, View secondView) {
        this.viewPager = viewPager;
        this.firstView = firstView;
        this.secondView = secondView;
    }

    @Override
    public void destroyItem(View view, int position, Object object) {
        viewPager.removeView(position == 0 ? firstView : secondView);
    }

    @Override
    public void finishUpdate(View view) {
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(View view, int position) {
        // Any position other than 0 is treated as the second page.
        if (position == 0) {
            viewPager.addView(firstView);
            return firstView;
        }
        viewPager.addView(secondView);
        return secondView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View view) {
    }
}
