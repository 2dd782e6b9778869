// Stand-in for the LQR emoji library's EmotionLayout (library not served): only the members the
// project's copies call (the click listener, and the page callback that marks the current page's indicator dot).
package com.lqr.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class EmotionLayout extends LinearLayout {

    /** Receives clicks on emoji cells (onItemClick) and on the panel's other views (onViewClick). */
    public interface OnEmotionClickListener {
        void onItemClick(View view);

        void onViewClick(View view);
    }

    public OnEmotionClickListener emotionClickListener;
    public final LinearLayout indicator;
    public int currentPage;

    public EmotionLayout(Context context) {
        this(context, null);
    }

    public EmotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        indicator = new LinearLayout(context);
        addView(indicator);
    }

    /** Called while the pager scrolls: marks the page at position as the current one. */
    public static void selectPage(EmotionLayout layout, int position) {
        layout.currentPage = position;
        for (int i = 0; i < layout.indicator.getChildCount(); i++) {
            View dot = layout.indicator.getChildAt(i);
            dot.setSelected(i == position);
            dot.setBackgroundColor(i == position ? 0xFF666666 : 0xFFCCCCCC);
        }
    }
}
