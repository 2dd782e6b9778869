package com.dranotix.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranotix.android.app.R;

/**
 * A screen's title line: a back control (the activity's back press, which asks first about
 * unsaved edits), then an optional icon before the title text.
 */
public class AppTitleBar extends LinearLayout {
    public final ImageView iconView;
    public final TextView titleView;

    public AppTitleBar(Context context) {
        this(context, null);
    }

    public AppTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(context);
        back.setId(R.id.app_title_bar_back);
        back.setText(R.string.back);
        back.setOnClickListener(v -> ((Activity) getContext()).onBackPressed());
        addView(back);
        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        titleView = new TextView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /** 0 hides the icon. */
    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }
}
