/*
 * A compound widget that pairs an edit field, whose length is capped by the maxLength attribute,
 * with a text view whose hint shows the limit and then the characters left as the user types. The
 * layout is inflated and wired only in the two-argument constructor; the other two constructors
 * leave both views null.
 */
package com.dranotix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranotix.android.worker.R;

public class LimitedNumberEdit extends RelativeLayout implements TextWatcher {
    public EditText mEditText;
    public TextView mTextView;
    /**
     * Stays 0 when the attribute is absent, and a LengthFilter of 0 then admits no characters.
     */
    public int mMaxLength = 0;

    public LimitedNumberEdit(Context context) {
        super(context);
    }

    @SuppressLint("StringFormatMatches")
    public LimitedNumberEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LimitedNumberEdit);
        mMaxLength = ta.getInt(R.styleable.LimitedNumberEdit_maxLength, 0);
        ta.recycle();
        View view = LayoutInflater.from(context).inflate(R.layout.custom_edittext, this, true);
        mEditText = (EditText) view.findViewById(R.id.edit);
        mTextView = (TextView) view.findViewById(R.id.text);
        // The first hint is built from the limit itself, before any text exists.
        mTextView.setHint(Html.fromHtml(getResources().getString(R.string.limit_number_edit_notify, mMaxLength)));
        mEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(mMaxLength)
        });
        // Registered after the filter is set, so every counted change has already been
        // length-checked.
        mEditText.addTextChangedListener(this);
    }

    public LimitedNumberEdit(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getEditTextStr() {
        return this.mEditText.getText().toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The count is the limit minus the current length: a limit of 20 with 5 characters shows
        // 15. The filter keeps the length within the limit, so the count does not go below zero.
        int textLength = s.toString().length();
        mTextView.setHint(Html.fromHtml(getResources().getString(R.string.limit_number_edit_notify, (mMaxLength - textLength) + "")));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }



}
