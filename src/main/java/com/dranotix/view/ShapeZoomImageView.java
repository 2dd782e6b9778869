/*
 * Shows one bitmap through a Matrix, panned with one finger and pinch-zoomed with two.
 * onTouchEvent only updates state (mode, pending drag delta, scale and pinch centre) and
 * invalidates. onDraw then builds the matrix for the current mode from those fields and the
 * offsets saved by the previous draw. A new bitmap starts in fit-centre mode, which also sets
 * minScale, the lower zoom limit; the upper limit is five times minScale. Drag steps that would
 * open a gap at an edge are dropped, and zoom offsets are centred or clamped on each axis.
 */
package com.dranotix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.apps.lifecycle.StringUtils4;

public class ShapeZoomImageView extends View {
    public ShapeZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * −1 marks no previous touch; the first move after a lift records its point and applies a zero
     * delta.
     */
    public float mLastTouchX = -1;
    public float mLastTouchY = -1;
    public Bitmap mImage;
    public Matrix mMatrix = new Matrix();
    /**
     * 最小缩放比例
     */
    public float minScale;

    private static final int MODE_FIT_CENTER = 1;
    private static final int MODE_ZOOM_IN = 2;
    private static final int MODE_ZOOM_OUT = 3;
    private static final int MODE_MOVE = 4;
    public int mMode = MODE_FIT_CENTER;

    /**
     * The image's top-left corner in view pixels, written back by each draw.
     */
    public float offsetX, offsetY;

    /**
     * The current image scale, which onTouchEvent keeps between minScale and 5 × minScale.
     */
    public float scale;
    /**
     * The ratio of the new scale to the previous one for the latest pinch step, after clamping.
     */
    public float scaleFactor;
    /**
     * Midpoint of the two fingers at the latest pinch step.
     */
    public float centerX, centerY;
    public int viewWidth, viewHeight;
    /**
     * Scaled image size from the last fit or zoom draw; drag limits are checked against it.
     */
    public float ImageWidth, ImageHeight;
    /**
     * Drag delta waiting for the next doMove, cleared once it is applied.
     */
    public float injectionX, injectionY;
    /**
     * Finger distance at the last applied pinch step.
     */
    public double beforeLenght;

    /**
     * Offsets are reset here, and scale and minScale are recomputed by the next fit-centre draw.
     */
    public void setImageBitmap(Bitmap image) {
        mImage = image;
        mMode = MODE_FIT_CENTER;
        offsetX = 0;
        offsetY = 0;
        invalidate();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size is recorded only when the bounds change, so viewWidth and viewHeight stay 0 until
        // the first layout.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
         }
    }
    /**
     * Example: a 2000×1000 image in a 1000×1000 view exceeds the width with ratios 2 > 1, so
     * fitScale = 0.5 and the image is moved down by (1000 − 500) / 2 = 250.
     */
    private void doFitCenter(Canvas pA4Canvas){
        if (mImage != null){
            mMatrix.reset();
            int width = mImage.getWidth();
            int height = mImage.getHeight();
            // An image that fits both ways is scaled up to the view width and centred vertically.
            if (width <= viewWidth && height <= viewHeight){
                if (width <= viewWidth){
                    float fitScale = viewWidth / (width * 1.0f);
                    mMatrix.postScale(fitScale,fitScale);
                    float y = (viewHeight - height * fitScale) / 2f;
                    mMatrix.postTranslate(0f,y);
                    offsetY = y;
                    minScale = fitScale;
                    scale = fitScale;
                }
                ImageWidth = width * scale;
                ImageHeight = height * scale;
            }else {
                float fitScale;
                // The axis with the larger overflow ratio sets the scale, so the whole image fits
                // and the other axis is centred.
                if (width / (viewWidth * 1.0f) > height / (viewHeight * 1.0f)) {
                    fitScale = viewWidth / (width * 1.0f);
                    mMatrix.postScale(fitScale, fitScale);
                    float y = (viewHeight - height * fitScale) / 2f;
                    mMatrix.postTranslate(0f, y);
                    offsetY = y;
                } else {
                    fitScale = viewHeight / (height * 1.0f);
                    mMatrix.postScale(fitScale, fitScale);
                    // 居中距离
                    float x = (viewWidth - width * fitScale) / 2f;
                    mMatrix.postTranslate(x, 0f);
                    offsetX = x;
                }
                minScale = fitScale;
                scale = fitScale;
                ImageWidth = width * fitScale;
                ImageHeight = height * fitScale;
            }
            pA4Canvas.drawBitmap(mImage, mMatrix, null);
        }
    }
    private void centerWeight(MotionEvent event){
        // 计算重心点
        final float x0 = event.getX(0);
        final float y0 = event.getY(0);
        final float x1 = event.getX(1);
        final float y1 = event.getY(1);
        centerX = (x0 + x1) / 2.0f;
        centerY = (y0 + y1) / 2.0f;
    }

    private double eventSpace(MotionEvent event){
        // 计算两点间距离
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }
    /**
     * Applies the pending drag delta once: the offsets absorb it and the delta is cleared, so a
     * redraw without a new move does not shift the image again.
     */
    private void doMove(Canvas pA4Canvas){
        mMatrix.reset();
        // 移动
        float currentOffsetX = offsetX + injectionX;
        float currentOffsetY = offsetY + injectionY;
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate(currentOffsetX, currentOffsetY);
        offsetX = currentOffsetX;
        offsetY = currentOffsetY;
        injectionX = 0;
        injectionY = 0;
        pA4Canvas.drawBitmap(mImage, mMatrix, null);
    }

    /**
     * Rebuilds the matrix from scale. On each axis the image is centred if it was smaller than the
     * view; otherwise the offset is clamped so no gap opens at either edge. Example: view width
     * 1000, scaled width 1500 and x = −600 give 1000 + 600 > 1500, so x becomes −500.
     */
    private void doZoom(Canvas pA4Canvas){
        mMatrix.reset();
        mMatrix.postScale(scale,scale);
        float changeWidth = mImage.getWidth() * scale;
        float changeHeight = mImage.getHeight() * scale;

        float x,y;
        // ImageWidth and ImageHeight still hold the size from the previous draw here; they are
        // updated only at the end.
        if (ImageWidth < viewWidth){
            x = (viewWidth - changeWidth) / 2f;
        }else {
            x = StringUtils4.interpolate(1.0f, scaleFactor, centerX, offsetX * scaleFactor);
            if (x > 0) {
                x = 0;
            } else if ((viewWidth - x) > changeWidth) {
                x = viewWidth - changeWidth;
            }
        }
        if (ImageHeight < viewHeight){
            y = (viewHeight - changeHeight) / 2f;
        }else {
            y = StringUtils4.interpolate(1.0f, scaleFactor, centerY, offsetY * scaleFactor);
            if (y > 0) {
                y = 0;
            } else if ((viewHeight - y) > changeHeight) {
                y = viewHeight - changeHeight;
            }
        }
        mMatrix.postTranslate(x,y);
        offsetX = x;
        offsetY = y;
        ImageWidth = changeWidth;
        ImageHeight = changeHeight;
        pA4Canvas.drawBitmap(mImage,mMatrix,null);
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mImage == null) {
            return;
        }
        // Fit-centre mode stays set until a touch changes it, so every draw until then fits the
        // image again.
        switch (mMode){
            case MODE_FIT_CENTER:
                doFitCenter(canvas);
                break;
            case MODE_ZOOM_IN:
            case MODE_ZOOM_OUT:
                doZoom(canvas);
                return;
            case MODE_MOVE:
                doMove(canvas);
                return;
            default:
                break;
        }
        if (mImage != null){
            canvas.drawBitmap(mImage, mMatrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()){
            // getPointerCount includes the finger just added, so 2 means the second finger has
            // just come down.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2){
                    // 记录两指间距
                    beforeLenght = eventSpace(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                mLastTouchX = -1;
                mLastTouchY = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the drag origin is reset so the remaining finger
                // starts with a zero delta instead of jumping.
                if (event.getPointerCount() == 2){
                    mLastTouchX = -1;
                    mLastTouchY = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1){
                    float x = event.getX();
                    float y = event.getY();

                    //拖动方式移动
                    //记录图片初次点击时的坐标
                    if (mLastTouchX == -1 && mLastTouchY == -1) {
                        mLastTouchX = x;
                        mLastTouchY = y;
                    }
                    mMode = MODE_MOVE;
                    injectionX = x - mLastTouchX;
                    injectionY = y - mLastTouchY;
                    float currentOffsetX = offsetX + injectionX;
                    // A step that would open a gap is dropped, not shortened. With offsetX −10 and
                    // a 30 px drag to the right, currentOffsetX = 20 > 0, so injectionX becomes 0.
                    if ((currentOffsetX > 0) || ((viewWidth - currentOffsetX) > ImageWidth)) {
                        injectionX = 0;
                    }
                    float currentOffsetY = offsetY + injectionY;
                    if ((currentOffsetY > 0)
                            || ((viewHeight - currentOffsetY) > ImageHeight)) {
                        injectionY =  0;
                    }
                    invalidate();
                    mLastTouchX = x;
                    mLastTouchY = y;
                    return true;
                }
                if (event.getPointerCount() == 2){
                    centerWeight(event);
                    double currentLength = eventSpace(event);
                    if (currentLength > beforeLenght){
                        mMode = MODE_ZOOM_IN;
                    }else {
                        mMode = MODE_ZOOM_OUT;
                    }
                    // Scaling is applied only while there is room to go in that direction.
                    if ((mMode == MODE_ZOOM_IN && scale < minScale * 5) ||
                            (mMode == MODE_ZOOM_OUT && scale > minScale)){
                        scaleFactor = (float) (currentLength / beforeLenght);
                        float lastScale = scale;
                        scale *= scaleFactor;

                        // Example: minScale 0.5, scale 2.4 and a distance ratio of 1.25 give 3.0,
                        // which is clamped to 2.5; scaleFactor then becomes 2.5 / 2.4, about
                        // 1.042.
                        if (scale > (minScale * 5)) {
                            scale = minScale * 5;
                        } else if (scale < minScale) {
                            scale = minScale;
                        }
                        scaleFactor = scale / lastScale;

                        invalidate();
                        // The reference distance moves only when a step is applied.
                        beforeLenght = currentLength;

                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
            default:
                break;
        }
        // Returning true keeps the view receiving the rest of the gesture.
        return true;
    }
}
