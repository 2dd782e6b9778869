package com.dranotix.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A row of text buttons at the foot or head of a screen. Each setter fills its own slot: a second
 * call replaces that slot's text and listener, and a null (or 0) text hides it. Slots named left,
 * back, cancel or negative sit at the start of the row, the others at the end in order of first
 * use. A back slot with no listener presses the activity's back.
 */
public class AppActionBar extends LinearLayout {

    public AppActionBar(Context context) {
        this(context, null);
    }

    public AppActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** The slot's button, or null when the slot was never set. */
    public Button getButton(String slot) {
        return findViewWithTag(slot);
    }

    /** text is a CharSequence, a string resource id, or null/0 to hide the slot. */
    public Button setButton(String slot, Object text, OnClickListener listener) {
        Button button = getButton(slot);
        if (button == null) {
            button = new Button(getContext());
            button.setTag(slot);
            String s = slot.toLowerCase();
            boolean start = s.contains("left") || s.contains("back") || s.contains("cancel") || s.contains("negative");
            addView(button, start ? 0 : getChildCount(), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (text instanceof Integer) {
            text = (Integer) text == 0 ? null : getContext().getString((Integer) text);
        }
        button.setText((CharSequence) text);
        button.setVisibility(text == null ? GONE : VISIBLE);
        if (listener == null && slot.toLowerCase().contains("back") && getContext() instanceof Activity) {
            listener = v -> ((Activity) getContext()).onBackPressed();
        }
        button.setOnClickListener(listener);
        return button;
    }

    public void setLeftButton(Object text, OnClickListener l) { setButton("left", text, l); }
    public void setRightButton(Object text, OnClickListener l) { setButton("right", text, l); }
    public void addRightButton(Object text, OnClickListener l) { setButton("addRight", text, l); }
    public void setLeftAction(Object text, OnClickListener l) { setButton("leftAction", text, l); }
    public void setRightAction(Object text, OnClickListener l) { setButton("rightAction", text, l); }
    public void setBackButton(Object text, OnClickListener l) { setButton("back", text, l); }
    public void setBackAction(Object text, OnClickListener l) { setButton("backAction", text, l); }
    public void setAction(Object text, OnClickListener l) { setButton("action", text, l); }
    public void setActionButton(Object text, OnClickListener l) { setButton("actionButton", text, l); }
    public void addAction(Object text, OnClickListener l) { setButton("addAction", text, l); }
    public void addTextAction(Object text, OnClickListener l) { setButton("addTextAction", text, l); }
    public void setFirstButton(Object text, OnClickListener l) { setButton("first", text, l); }
    public void setSecondButton(Object text, OnClickListener l) { setButton("second", text, l); }
    public void setThirdButton(Object text, OnClickListener l) { setButton("third", text, l); }
    public void setPrimaryButton(Object text, OnClickListener l) { setButton("primary", text, l); }
    public void setSecondaryButton(Object text, OnClickListener l) { setButton("secondary", text, l); }
    public void setPositiveButton(Object text, OnClickListener l) { setButton("positive", text, l); }
    public void setNegativeButton(Object text, OnClickListener l) { setButton("negative", text, l); }
    public void setConfirmButton(Object text, OnClickListener l) { setButton("confirm", text, l); }
    public void setCancelButton(Object text, OnClickListener l) { setButton("cancel", text, l); }
    public void setDetailButton(Object text, OnClickListener l) { setButton("detail", text, l); }
    public void setDownloadButton(Object text, OnClickListener l) { setButton("download", text, l); }
    public void setCreateButton(Object text, OnClickListener l) { setButton("create", text, l); }
    public void A(Object text, OnClickListener l) { setButton("A", text, l); }
    public void B(Object text, OnClickListener l) { setButton("B", text, l); }
    public void C(Object text, OnClickListener l) { setButton("C", text, l); }
    public void D(Object text, OnClickListener l) { setButton("D", text, l); }
}
