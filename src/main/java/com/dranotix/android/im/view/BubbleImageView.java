package com.dranotix.android.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A chat picture drawn inside a speech bubble: a rounded box with a small arrow at the top of
 * one side (the left by default, the right for the user's own messages).
 */
public class BubbleImageView extends ImageView {
    public boolean arrowOnRight;
    private final Path clip = new Path();

    public BubbleImageView(Context context) {
        this(context, null);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        float arrow = 6 * d, radius = 8 * d, w = getWidth(), h = getHeight();
        clip.reset();
        RectF box = arrowOnRight ? new RectF(0, 0, w - arrow, h) : new RectF(arrow, 0, w, h);
        clip.addRoundRect(box, radius, radius, Path.Direction.CW);
        float x = arrowOnRight ? w - arrow : arrow, tip = arrowOnRight ? w : 0;
        clip.moveTo(x, 10 * d);
        clip.lineTo(tip, 14 * d);
        clip.lineTo(x, 18 * d);
        clip.close();
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
