/*
 * Runnable that sets a fixed string on a TextView when run, letting callers post the update to the
 * view's thread.
 */
package com.apps.lifecycle;

import android.widget.TextView;

/**
 * TextView的设置文本类异步任务
 */

public class TextSetRunnable implements Runnable {
    public final TextView textView;
    public final String text;

    public TextSetRunnable(final TextView textView, final String text) {
        super();

        this.textView = textView;
        this.text = text;
    }

    @Override
    public void run() {
        textView.setText(text);
    }
}
