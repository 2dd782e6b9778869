/*
 * Draws a map scale bar: a text label above a nine-patch bar as wide as the view. refreshScale
 * turns the view's top-left and top-right corners into geographic points through the host map's
 * projection, takes the great-circle distance between them and formats it in meters or kilometers;
 * onDraw then paints that text and the bar. onMeasure sets scaleWidth, which both the distance
 * lookup and the drawn bar use, so the label matches the bar only after measurement. mapHost and
 * mapView are public fields the caller sets before refreshing; while mapView is null the text is
 * left as it was.
 */
package com.dranotix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.apps.lifecycle.GeoPoint;
import com.apps.lifecycle.MapController;
import com.apps.lifecycle.StringUtils4;
import com.dranotix.android.maps.R;

import java.text.DecimalFormat;

public class SimpleScaleView extends View {

	/** 比例尺的高度 */
    public int barThickness = 10;	
    
    /** 比例尺文字颜色 */
    public int textColor = Color.BLACK;
    
    /** 比例尺文字字体大小 */
    public int textSize = 30;
    
    /** 比例尺文字离尺相间隔的距离 */
    public int textGap = 8;

    /** 主地图对象 */
    public MapController mapHost;
    
    /** 实际的地图对象 */
    public View mapView;
    
    /** 比例尺的绘制规格和文字 */
    public int scaleWidth, scaleHeight;
    public String scaleText;
    
    /** 用于绘制比例尺至地图上 */
    public Paint paint = new Paint();

    public SimpleScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * @param val 度数
     * 
     * @return radian 弧度
     */
    private double toRadians(double val) {
        // Multiplies by PI/180, so 180 degrees gives PI.
        return val * Math.PI / 180.0;
    }

    /**
     * @return 两地理位置间距离（km）
     */
    private double greatCircleDistance(GeoPoint g1, GeoPoint g2) {
        double lat1 = toRadians(g1.getLatitude());
        double lon1 = toRadians(g1.getLongitude());
        double lat2 = toRadians(g2.getLatitude());
        double lon2 = toRadians(g2.getLongitude());
        // Spherical law of cosines gives the cosine of the central angle, and multiplying its arc
        // by a 6371 km Earth radius gives kilometers; two equator points 1 degree apart give
        // acos(0.99985) ≈ 0.01745 rad, about 111.2 km.
        double side = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon1 - lon2);
        return 6371 * Math.acos(side);
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                // The content height ignores the parent's limit; with the defaults it is 30 + 8 +
                // 10 = 48 px.
                result = textSize + textGap + barThickness;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = Math.max(textSize + textGap + barThickness, MeasureSpec.getSize(measureSpec));
                break;
            case MeasureSpec.EXACTLY:
                result = MeasureSpec.getSize(measureSpec);
        }
        return result;
    }

    private GeoPoint screenToGeoPoint(float x, float y) {
        if (mapView == null) {
            return null;
        } else {
            // Shifts view-local coordinates by this view's offset in its parent before asking the
            // map projection for the geographic point.
            x += getLeft();
            y += getTop();
            return mapHost.getMap().getProjection().fromScreen(x, y);
        }
    }

    /* 更新比例尺的显示文字 */
    private void updateScaleText() {
        GeoPoint g1 = screenToGeoPoint(0, 0);
        GeoPoint g2 = screenToGeoPoint(scaleWidth, 0);
        if (g1 != null && g2 != null) {
            double range = greatCircleDistance(g1, g2);
            // Thresholds pick the unit and precision: 0.4567 km becomes "456米", 3.2 km "3.200千米",
            // 345.67 km "345.7千米", and from 1000 km the value is truncated, so 1234.9 km shows
            // 1234.
            if (range < 1) {
                scaleText = new StringBuilder().append((int) (range * 1000)).append("米").toString();
            } else if (range < 10) {
                DecimalFormat df = new DecimalFormat("#.000");
                scaleText = StringUtils4.newBuilder(df.format(range)).append("千米").toString();
            } else if (range < 100) {
                DecimalFormat df = new DecimalFormat("#.00");
                scaleText = StringUtils4.newBuilder(df.format(range)).append("千米").toString();
            } else if (range < 1000) {
                DecimalFormat df = new DecimalFormat("#.0");
                scaleText = StringUtils4.newBuilder(df.format(range)).append("千米").toString();
            } else {
                int irange = (int) range;
                String value = StringUtils4.buildString(new StringBuilder(), irange, "");
                scaleText = StringUtils4.newBuilder(value).append("千米").toString();
            }
        }
    }

    /**
     * Every measure mode yields the spec size, so the bar spans the full width the parent offers.
     */
    private int measureWidth(int measureSpec) {
        return MeasureSpec.getSize(measureSpec);
    }

    /** 刷新比例尺 */
    public void refreshScale() {
        updateScaleText();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = scaleWidth;
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        if (scaleText == null) {
            scaleText = "";
        }
        // The text baseline sits at textSize, so the label starts near the top edge, 5 px in from
        // the left.
        canvas.drawText(scaleText, 5, textSize, paint);
        // The bar starts textGap below that baseline and is barThickness tall, matching the height
        // from measureHeight.
        Rect temp = new Rect(0, textSize + textGap, width, textSize + textGap + barThickness);
        NinePatch np = null;
        // Black text gets the icon_scale bar and any other color icon_scale_w; the bitmap is
        // decoded again on every draw.
        if (textColor == Color.BLACK) {
            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_scale);
            np = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
        } else{
        	final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_scale_w);
        	np = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
        }
        np.draw(canvas, temp);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        scaleWidth = measureWidth(widthMeasureSpec);
        scaleHeight = measureHeight(heightMeasureSpec);
        // The stored width and height replace whatever super.onMeasure set.
        setMeasuredDimension(scaleWidth, scaleHeight);
    }

    public void setTextColor(int textColor) {
        // No invalidate here, so the color shows on the next draw, such as after refreshScale.
        this.textColor = textColor;
    }
}
