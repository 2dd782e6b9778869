/*
 * Text field that shows a clear icon in the right compound-drawable slot while it holds text, and
 * empties itself when that icon is tapped. Two listeners the field registers on itself drive the
 * icon: a focus change shows it only when the field is focused and holds text, and a text change
 * shows it whenever text is present. onTouchEvent checks the same right slot, so a tap clears text
 * only while the icon is shown.
 */
package com.dranotix.android.patrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 带清除按钮的输入框
 */
@SuppressLint("AppCompatCustomView")
public class SearchEditText extends EditText
        implements View.OnFocusChangeListener, TextWatcher {

    /**
     * Kept even while hidden; setClearIconVisible moves it into or out of the right slot.
     */
    public Drawable clearIcon;

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClearIcon();
    }

    private void initClearIcon() {
        // Index 2 is the right slot in the left, top, right, bottom order, so a right drawable set
        // in the layout becomes the clear icon.
        clearIcon = getCompoundDrawables()[2];

        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn);
        }

        // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to its
        // intrinsic size first.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On focus the icon appears only when text exists, and losing focus always hides it.
        setClearIconVisible(hasFocus && getText().length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Unlike the focus handler, this does not check focus.
        setClearIconVisible(s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // do nothing
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The hit zone is the icon's width just left of the right padding. With width 500,
                // padding 20 and a 40-pixel icon, an up event with x between 440 and 480 clears
                // the text.
                boolean isInnerWidth = event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth());
                boolean isErased = event.getX() < (getWidth() - getPaddingRight());

                boolean touchedInnerIcons = isInnerWidth && isErased;
                if (touchedInnerIcons) {
                    setText("");
                }
            }
        }
        // The event still reaches the base class, so normal cursor and focus handling continue.
        return super.onTouchEvent(event);
    }

    public void setClearIconVisible(boolean visible) {
        // Keeps the left, top and bottom drawables (array indices 0, 1 and 3) and swaps only the
        // right slot.
        Drawable leftDrawable = getCompoundDrawables()[0];
        Drawable topDrawable = getCompoundDrawables()[1];
        Drawable rightDrawable = getCompoundDrawables()[3];

        Drawable visibleRight = visible ? clearIcon : null;
        setCompoundDrawables(leftDrawable, topDrawable, visibleRight, rightDrawable);
    }
}
