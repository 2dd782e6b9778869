/*
 * Centered loading dialog with an animated indicator and an optional message. create builds a new
 * dialog on each call and stores it in the static instance, which setMessage then edits. So
 * setMessage always targets the most recently created dialog, not necessarily the one it is called
 * on.
 */
package com.eldatec.aars.worker;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.dranotix.android.worker.R;
import com.wang.avi.AVLoadingIndicatorView;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public AVLoadingIndicatorView avLoadingIndicatorView;

    public static LoadingDialog instance;

    public static LoadingDialog create(Context context) {

        instance = new LoadingDialog(context, R.style.LodingDialog);
        instance.setContentView(R.layout.dialog_loding);
        WindowManager.LayoutParams lp = instance.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        return instance;
    }

    public LoadingDialog setMessage(String msg) {
        TextView tv = (TextView) instance.findViewById(R.id.id_tv_loadingmsg);
        // A null or empty message leaves the layout's default text.
        if (tv != null && !TextUtils.isEmpty(msg)) tv.setText(msg);
        return instance;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (instance == null) return;
    }

    @Override
    public void show() {
        // The indicator is looked up, colored and started before super.show, so the dialog appears
        // already animating.
        avLoadingIndicatorView = (AVLoadingIndicatorView) findViewById(R.id.avloadingIndicatorview);
        avLoadingIndicatorView.setIndicatorColor(getContext().getResources().getColor(R.color.color_loading));
        avLoadingIndicatorView.show();
        super.show();
    }
}
