// Stand-in for MaterialRangeBar's RangeBar (com.appyvet:materialrangebar is not served): a single-pin seek bar over
// the ticks 0..50, with only the members the style editors call.
package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);

        void onTouchStarted(RangeBar rangeBar);

        void onTouchEnded(RangeBar rangeBar);
    }

    private static final int TICK_START = 0;
    private static final int TICK_END = 50;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rightIndex;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.LTGRAY);
        barPaint.setStrokeWidth(4);
        linePaint.setColor(Color.BLUE);
        linePaint.setStrokeWidth(4);
        setMinimumHeight(48);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public void setConnectingLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setConnectingLineWeight(float weight) {
        linePaint.setStrokeWidth(weight);
        invalidate();
    }

    /** Moves the pin to the tick {@code index} (kept within the bar) and tells the listener. */
    public void setSeekPinByIndex(int index) {
        int count = TICK_END - TICK_START;
        rightIndex = Math.max(0, Math.min(count, index));
        invalidate();
        if (listener != null) {
            listener.onRangeChangeListener(this, 0, rightIndex, String.valueOf(TICK_START),
                    String.valueOf(TICK_START + rightIndex));
        }
    }

    private float xOf(int index) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight() - 32;
        return getPaddingLeft() + 16 + w * index / (TICK_END - TICK_START);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(xOf(0), y, xOf(TICK_END - TICK_START), y, barPaint);
        canvas.drawLine(xOf(0), y, xOf(rightIndex), y, linePaint);
        canvas.drawCircle(xOf(rightIndex), y, 12, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onTouchStarted(this);
                // fall through: the touch point also places the pin
            case MotionEvent.ACTION_MOVE: {
                float w = xOf(TICK_END - TICK_START) - xOf(0);
                int index = w <= 0 ? 0 : Math.round((event.getX() - xOf(0)) / w * (TICK_END - TICK_START));
                if (index != rightIndex) setSeekPinByIndex(index);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onTouchEnded(this);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
