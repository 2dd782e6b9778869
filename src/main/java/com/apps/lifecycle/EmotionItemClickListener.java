package com.apps.lifecycle;

import android.view.View;

import com.lqr.emoji.EmotionLayout;

public class EmotionItemClickListener implements View.OnClickListener {
  public final EmotionLayout emotionLayout;

  public EmotionItemClickListener(EmotionLayout emotionLayout) {
    this.emotionLayout = emotionLayout;
  }

  @Override
  public void onClick(View view) {
    // Passes the click to emotionClickListener's onItemClick. Clicks are dropped while emotionClickListener is null.
    if (emotionLayout.emotionClickListener != null) {
      emotionLayout.emotionClickListener.onItemClick(view);
    }
  }
}
