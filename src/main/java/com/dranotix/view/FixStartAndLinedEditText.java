/*
 * An EditText that keeps a fixed prefix at the start of its text and draws dashed lines under each
 * text row. The prefix text and its color come from XML attributes in the two-argument
 * constructor. Key handling, selection clamping and the focus listener keep deletions and the
 * caret out of the prefix. Text is stored as the prefix, optionally in a colored span, followed by
 * the user's input, and getContentText strips the prefix back off.
 */
package com.dranotix.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.dranotix.android.worker.R;

/**
 * 需求定制的EditText 特点： 1.固定起始部分字符串，并设置固定文字颜色, 2.绘制虚线背景
 */

public class FixStartAndLinedEditText extends AppCompatEditText implements View.OnFocusChangeListener {

	public static final String TAG = FixStartAndLinedEditText.class.getName();

	//文本输入框的固定前缀
	public  String prefixText;

	//固定前缀的颜色
	public  int prefixColor;

	public FixStartAndLinedEditText(Context context) {
		super(context);
		init();
	}

	@SuppressLint("ResourceType")
	public FixStartAndLinedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FixStartAndLinedEditText);
		prefixText = ta.getString(R.styleable.FixStartAndLinedEditText_fixText);
		prefixColor = ta.getColor(R.styleable.FixStartAndLinedEditText_fixColor, 0);
		ta.getDimensionPixelSize(R.styleable.FixStartAndLinedEditText_fixSize, 14);

		ta.recycle();
		// A non-zero color wraps the prefix in a colored span and moves the caret after it; zero
		// sets it as plain text.
		if(0 != prefixColor){
			setEdtTxtColor(prefixText);
		}else{
			// The cast selects TextView.setText(CharSequence) rather than this class's
			// setText(String), which would prepend the prefix a second time.
			setText((CharSequence) prefixText);
		}
		init();
	}

	@SuppressLint("ResourceType")
	public FixStartAndLinedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init(){
		// Stops the input method from switching to its full-screen extract editor, which would
		// hide this view's dashed lines and prefix handling.
		setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		setOnFocusChangeListener(this);
	}

	/**
	 * 判断光标是否在可编辑区域
	 */
	private boolean isSelectionEditable() {
		// A caret must sit strictly after the prefix, because a delete at position len removes the
		// prefix's last character; a range may start at len, since it then removes only user text.
		// With prefix "No." (len 3): caret at 3 gives false, caret at 4 gives true, selection 3..5
		// gives true.
		int len = prefixText != null ? prefixText.length() : 0;
		if (getSelectionStart() == getSelectionEnd()) {
			return getSelectionStart() > len ? true : false;
		} else {
			return getSelectionStart() >= len ? true : false;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			//推荐使用event.getKeyCode
			if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
				//禁删除
				if (!isSelectionEditable()) {
					// Returning true consumes the DEL key-down, so the base class never performs
					// the delete.
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	//获取输入内容
	public String getContentText(){
		String content = getText().toString().trim();
		// Example: text "ID: 42 " with prefix "ID:" trims to "ID: 42", substring(3) gives " 42",
		// and the final trim gives "42"; Math.min keeps the index in range when the content is
		// shorter than the prefix.
		return content.substring(Math.min(prefixText.length(), content.length())).trim();
	}
	
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onDraw(Canvas canvas) {
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.LTGRAY);
		// Dash pattern of 5 px on and 5 px off, with a phase offset of 5.
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 5);
		p.setPathEffect(effects);

		// 获得控件绘制区域的边界及内边距
		getLeft();
		int right = getWidth();
		int top = getPaddingTop();
		int bottom = getPaddingBottom();
		int left = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int height = getHeight(); // 控件高度
		int lineHeight = getLineHeight(); // 行高
		int lineSpacingExtra = (int) getLineSpacingExtra(); // 额外行间距
		// Integer division, so a partial last row gets no line: height 200, padding 10 and 10,
		// lineHeight 60 gives 3 lines, drawn at y = 70, 130 and 190 minus half the extra spacing.
		int lineNum = (height - top - bottom) / lineHeight;
		int startx1, stopx1, starty1, stopy1;
		for (int index = 0; index < lineNum; index++) {
			if(0 == index && !TextUtils.isEmpty(prefixText)){
				//绘制灰色head文字
				canvas.drawText(prefixText, left, getBaseline(), getPaint());
				//计算绘制分割线的起始位置
				Rect mTextBounds =  new Rect();
				// The width is measured with the dash paint p, not the text paint, and the first
				// line then starts 2.5 times that width from the left padding; a 40 px width gives
				// a start 100 px after the padding.
				p.getTextBounds(prefixText, 0, prefixText.length(), mTextBounds);//得到字符串预想的长度
				//绘制分割线
				startx1 = (int) (mTextBounds.width() * 2.5) + left;
				stopx1 = right - paddingRight * 1;
				starty1 = stopy1 = (index + 1) * lineHeight + top - lineSpacingExtra / 2;
			}else{
				starty1 = stopy1 = (index + 1) * lineHeight + top - lineSpacingExtra / 2;
				//绘制分割线
				startx1 = left;
				stopx1 = right - paddingRight * 1;
			}
			canvas.drawLine(startx1, starty1, stopx1, stopy1, p);
		}
		// The lines are drawn before the base class, so the text is painted over them.
		super.onDraw(canvas);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		//获得焦点，输入文字长度 小于 前缀字符来长度， 则填充前缀
		if(hasFocus && prefixText != null && getText().toString().length() <= prefixText.length()){
			if(0 != prefixColor){
				setEdtTxtColor(prefixText);
			}else{
				setText((CharSequence) prefixText);
			}
		}
	}

	/**
	 * 光标发声变化时。限制起始光标不能在固定文字的位置
	 */
	@Override
	public void onSelectionChanged(int selStart, int selEnd) {
		int len = prefixText != null ? prefixText.length() : 0;
		if (selStart < len) {
		    // Clamps a start inside the prefix to the prefix length and collapses the selection to
		    // a caret there. setSelection fires this method again with the clamped values, which
		    // then pass straight through.
		    selStart = selStart < prefixText.length() ? prefixText.length() : selStart;
			// This is skipped when the clamped position would be beyond the text.
			if (getText().toString().length() >= selStart) {
	            setSelection(selStart, selStart);
	        }
			selEnd = selStart;
		}
		super.onSelectionChanged(selStart, selEnd);
	}

	/**
	 * Builds the prefix followed by the given text. SPAN_INCLUSIVE_EXCLUSIVE colors characters
	 * inserted at the span's start but not at its end, so typing after the prefix stays uncolored.
	 */
	public void setText(String text){
		SpannableStringBuilder builder = new SpannableStringBuilder();
		ForegroundColorSpan grayP = new ForegroundColorSpan(prefixColor);
		builder.append(prefixText);
		builder.setSpan(grayP, 0, prefixText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.append(text);
		// builder is not a String, so this calls the CharSequence overload rather than recursing.
		setText(builder);
	}

	/**
	 * 处理光标在固定文字的位置时的前缀样式
	 */
	private void setEdtTxtColor(String text){
		// Colors the whole given text and puts the caret at its end, so editing starts right after
		// the prefix.
		SpannableStringBuilder builder = new SpannableStringBuilder();
		ForegroundColorSpan grayP = new ForegroundColorSpan(prefixColor);
		builder.append(text);
		builder.setSpan(grayP, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		setText(builder);
		setSelection(text.length());
	}
}
