/*
 * Connects ViewPager callbacks to one EmotionLayout. onPageScrolled fires on every scroll frame,
 * so selectPage receives the leftmost visible page's position many times during a drag.
 */
package com.apps.lifecycle;

import android.support.v4.view.ViewPager;

import com.lqr.emoji.EmotionLayout;

/**
 * Forwards page scroll positions to EmotionLayout.selectPage. Selection and state changes are ignored.
 */
public class EmotionPageChangeListener implements ViewPager.OnPageChangeListener {

  public final EmotionLayout layout;

  public EmotionPageChangeListener(EmotionLayout layout) {
    this.layout = layout;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    EmotionLayout.selectPage(layout, position);
  }

  @Override
  public void onPageSelected(int position) {

  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }
}
