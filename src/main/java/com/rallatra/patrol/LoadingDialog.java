/*
 * Shows a centered loading dialog with an animated indicator and an optional message. create
 * builds the dialog with its theme and layout and stores it in the static current, which
 * setMessage then edits and returns. show colors and starts the indicator before it displays the
 * window.
 */
package com.rallatra.patrol;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.dranotix.android.patrol.R;
import com.wang.avi.AVLoadingIndicatorView;

public class LoadingDialog extends Dialog {
    public AVLoadingIndicatorView loadingView;
    public static LoadingDialog current;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Overridden with an empty body, so focus changes trigger nothing here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public static LoadingDialog create(Context context) {
        current = new LoadingDialog(context, R.style.LodingDialog);
        current.setContentView(R.layout.dialog_loding);
        current.getWindow().getAttributes().gravity= Gravity.CENTER;
        return current;
    }

    /**
     * Acts on current rather than on the receiver. A null or empty msg, or a layout without the
     * text view, leaves the existing text unchanged.
     */
    public  LoadingDialog setMessage(String msg) {
        TextView txtView = current.findViewById(R.id.id_tv_loadingmsg);
        if (txtView != null&&!TextUtils.isEmpty(msg)) {
            txtView.setText(msg);

        }
        return current;
    }

    @Override
    public void show() {
            // The indicator is looked up on every show, so the layout set by create must contain
            // this view before show is called.
            loadingView = this.findViewById(R.id.avloadingIndicatorview);
            loadingView.setIndicatorColor(getContext().getResources().getColor(R.color.color_loading));
            loadingView.show();
        super.show();

    }
}
