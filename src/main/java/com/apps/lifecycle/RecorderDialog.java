/*
 * Shows the feedback dialog around a voice recording. show inflates the layout, keeps its icon,
 * volume and label views and displays the dialog. After that, showRecording, showTooShort and
 * showCancel switch the icon and text, and setVolume swaps the volume image. Each of these, and
 * dismiss, does nothing unless the dialog exists and is showing, so calls made before show or
 * after dismiss are ignored.
 */
package com.apps.lifecycle;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotix.android.im.R;

public class RecorderDialog {
    public Context context;
    public Dialog dialog;
    public TextView labelView;
    public ImageView volumeView;
    public ImageView iconView;

    public RecorderDialog(Context context) {
        this.context = context;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Cleared so that later state calls see no dialog until show builds a new one.
            dialog = null;
        }
    }

    public void setVolume(int level) {
        if (dialog != null && dialog.isShowing()) {
            // Looks up a drawable whose name is built from "v" and the level in the app package,
            // so each level in use needs a matching resource; getIdentifier returns 0 when none
            // exists.
            int resId = context.getResources().getIdentifier(StringUtils4.concat("v", level), "drawable", context.getPackageName());
            volumeView.setImageResource(resId);
        }
    }

    public void showRecording() {
        if (dialog != null && dialog.isShowing()) {
            iconView.setVisibility(View.VISIBLE);
            volumeView.setVisibility(View.VISIBLE);
            labelView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.recorder);
            labelView.setText(R.string.up_finger_to_cancel);
        }
    }

    public void show() {
        // Builds a new dialog on every call, replacing the reference to any earlier one.
        dialog = new Dialog(context, R.style.ThemeRecorderDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_dialog, null);
        dialog.setContentView(view);
        iconView = (ImageView) dialog.findViewById(R.id.mi_item_voice_icon);
        volumeView = (ImageView) dialog.findViewById(R.id.iv_voice);
        labelView = (TextView) dialog.findViewById(R.id.tv_label);
        dialog.show();
    }

    public void showTooShort() {
        if (dialog != null && dialog.isShowing()) {
            iconView.setVisibility(View.VISIBLE);
            // The volume image is hidden in the too-short and cancel states and shown again by
            // showRecording.
            volumeView.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.voice_too_short);
            labelView.setText(R.string.voice_too_short);
        }
    }

    public void showCancel() {
        if (dialog != null && dialog.isShowing()) {
            iconView.setVisibility(View.VISIBLE);
            volumeView.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.cancel);
            labelView.setText(R.string.recorder_button_want_cancel);
        }
    }
}
