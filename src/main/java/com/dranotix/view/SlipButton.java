/*
 * Provides a sliding on/off switch drawn from two background bitmaps and a thumb bitmap. onTouch
 * tracks the finger in nowX and pushBut, and onDraw places the thumb under the finger while
 * dragging, otherwise at the left or right end by nowChoose. On release or cancel, which half of
 * the background the position lies in decides the new state, and the listener runs only when that
 * state changed. setCheck sets the state from code without notifying, using flag for a one-shot
 * draw at the right end.
 */
package com.dranotix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dranotix.android.app.R;

/**
 * 自定义开关按钮
 */
public class SlipButton extends View implements View.OnTouchListener {

	public boolean nowChoose = false;// 记录当前按钮是否打开,true为打开,false为关闭
	public float downX, nowX;// 按下时的x,当前的x
	public Rect leftRect, rightRect;
	/**
	 * Guards listener calls in onTouch; only setOnCheckedChangeListener sets it, and it stays true
	 * afterwards.
	 */
	public boolean isChgLsnOn = false;
	// 状态变化监听
	public OnCheckedChangeListener changeListener;

	public Bitmap backYesBmp, backoffBmp;
	public Bitmap toggleBmp;

	public Matrix matrix = new Matrix();
	public Paint paint = new Paint();
	/**
	 * One-shot marker from setCheck(true); the next onDraw consumes it.
	 */
	public boolean flag = false;
	public boolean pushBut = false;// 记录用户是否在滑动

	// 初始化一些资源
	private void init() {
		// 读取图片
		backYesBmp = BitmapFactory.decodeResource(getResources(), R.drawable.split_right_1);
		backoffBmp = BitmapFactory.decodeResource(getResources(), R.drawable.split_left_1);
		toggleBmp = BitmapFactory.decodeResource(getResources(), R.drawable.split_1);
		// Only the left x of leftRect and rightRect and the right x of rightRect are read, as
		// thumb end positions in onDraw.
		leftRect = new Rect(0, 0, toggleBmp.getWidth(), toggleBmp.getHeight());
		rightRect = new Rect((backYesBmp.getWidth() - toggleBmp.getWidth()), 0,
				backYesBmp.getWidth(), toggleBmp.getHeight());
		// The view is its own touch listener, so all gestures go through onTouch.
		this.setOnTouchListener(this);
	}
    
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
	    isChgLsnOn = true;
		changeListener = listener;
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(boolean checked);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float x = 0;
		Bitmap bmpBg = null;
		// The background follows the tracked position: left of the midpoint shows backYesBmp,
		// otherwise backoffBmp.
		if (nowX < (backoffBmp.getWidth() / 2)) {// 如果当前位置在背景图中心点左侧
			x = nowX - (toggleBmp.getWidth() / 2);// 已按钮中心为按下点
			bmpBg = backYesBmp;
		} else {
			x = backoffBmp.getWidth() - (toggleBmp.getWidth() / 2);// 按钮位于控件的右半边
			bmpBg = backoffBmp;
		}
		// ----------------------------------------------

		canvas.drawBitmap(bmpBg, matrix, paint);// 画出按钮背景
		// While dragging, the thumb is centred on the finger; with a 100 px background and 40 px
		// thumb, nowX 120 gives x 80, clamped to 60 below.
		if (pushBut) {
			if (nowX >= backoffBmp.getWidth()) {
				x = backoffBmp.getWidth() - toggleBmp.getWidth() / 2;
			} else if (nowX < 0) {
				x = 0;
			} else {
				x = nowX - toggleBmp.getWidth() / 2;
			}
		} else if (nowChoose) {
			x = rightRect.left;// 滑块选择右边
			canvas.drawBitmap(backoffBmp, matrix, paint);
		} else {
			x = leftRect.left;// 滑块选择左边
		}
		// rightRect.right is past the last valid thumb position, so the clamp below pulls it to
		// the right end; toggling flag lets it apply to one frame only.
		if (flag) {// 通过setCheck设置后显示选中的背景
			canvas.drawBitmap(backoffBmp, matrix, paint);
			x = rightRect.right;
			flag = !flag;
		}
		// Keeps the thumb inside the background, x in [0, width − thumb width], e.g. [0, 60] for
		// 100 and 40 px.
		if (x < 0) { // 对滑块的位置进行异常判断---开始---
			x = 0;
		} else if (x > backoffBmp.getWidth() - toggleBmp.getWidth()) {
			x = backoffBmp.getWidth() - toggleBmp.getWidth();
		}// ---------------------------------------结束
		canvas.drawBitmap(toggleBmp, x, 0, paint);
	}

	public boolean onTouch(View v, MotionEvent event) {// 根据触碰不同进行不同的处理
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press outside the background bitmap returns false, so no drag starts and later
			// events of that gesture are not taken.
			if (event.getX() > backoffBmp.getWidth()
					|| event.getY() > backoffBmp.getHeight()) {
				return false;
			}
			pushBut = true;
			nowX = event.getX();
			downX = nowX;
			break;
		case MotionEvent.ACTION_MOVE:
			nowX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			pushBut = false;
			boolean lastChoose = nowChoose;
			// Releasing at or right of the midpoint turns the switch on and parks nowX at width
			// minus half the thumb, e.g. 100 − 20 = 80.
			if (event.getX() >= (backoffBmp.getWidth() / 2)) {// 滑动到控件右半部分
				nowX = backoffBmp.getWidth() - toggleBmp.getWidth() / 2;// 减去滑块的一半跨度
				nowChoose = true;
			} else {
				nowX = nowX - (toggleBmp.getWidth() / 2);
				nowChoose = false;
			}
			if (isChgLsnOn && (lastChoose != nowChoose)) {
				changeListener.onCheckedChanged(nowChoose);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			pushBut = false;
			boolean lastChoose1 = nowChoose;
			// Cancel has no trustworthy release point, so the last tracked nowX decides the state
			// instead of the event's x.
			if (nowX >= (backoffBmp.getWidth() / 2)) {// 滑动到控件右半部分
				nowX = backoffBmp.getWidth() - toggleBmp.getWidth() / 2;// 减去滑块的一半跨度
				nowChoose = true;
			} else {
				nowX = nowX - (toggleBmp.getWidth() / 2);
				nowChoose = false;
			}
			if (isChgLsnOn && (lastChoose1 != nowChoose)) {
				changeListener.onCheckedChanged(nowChoose);
			}
			break;
		}
		// Redraws after each event and consumes it, so a drag that started inside keeps receiving
		// moves.
		invalidate();// 刷新界面,否则动画效果看不到
		return true;
	}

	public void setCheck(boolean checked) {
		flag = checked;
		nowChoose = checked;
		// Programmatic change: no listener call; nowX jumps to the right-end centre or to 0.
		nowX = checked ? backoffBmp.getWidth() - toggleBmp.getWidth() / 2 : 0;
		invalidate();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every constructor runs init so the bitmaps exist before onDraw or onTouch reads their
		// sizes.
		init();
	}

	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SlipButton(Context context) {
		super(context);
		init();
	}
}
