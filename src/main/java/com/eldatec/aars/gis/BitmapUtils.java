/*
 * Decodes an image, optionally mirrors it, and stamps a stack of text labels into its bottom-right
 * corner, returning a mutable RGB_565 bitmap. drawTextLabels does the work. It calls flipBitmap to
 * mirror the image and isEmpty to decide whether the pre-flip copy can be recycled. TextBounds
 * carries each label's measured size from the measuring pass to the drawing pass.
 */
package com.eldatec.aars.gis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import java.util.HashMap;
import java.util.Map;

public class BitmapUtils {
    /**
     * Returns a new bitmap the same size as the input, mirrored top-to-bottom when vertical is
     * true and left-to-right otherwise; the input bitmap is not modified.
     */
    public static Bitmap flipBitmap(Bitmap bitmap, boolean vertical) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap heightBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(heightBitmap);
        Matrix matrix = new Matrix();
        if (vertical) {
            matrix.postScale(1, -1);
        } else {
            matrix.postScale(-1, 1);
        }
        Bitmap NewBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

        Rect new_rect = new Rect(0, 0, NewBitmap.getWidth(), NewBitmap.getHeight());
        Rect old_rect = new Rect(0, 0, w, h);
        // Draws the mirrored copy into the RGB_565 target, scaling it from its own size to w by h.
        canvas.drawBitmap(NewBitmap, new_rect, old_rect, null);

        return heightBitmap;
    }

    public static Bitmap drawTextLabels(byte[] bytes, String[] labels, boolean horizontal, boolean vertical, int fontSize) {

        Bitmap originBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // bytes must hold a decodable image, since a null result from decodeByteArray makes this
        // copy throw; the copy is mutable so the Canvas below can draw on it.
        Bitmap bitmap = originBitmap.copy(Bitmap.Config.RGB_565, true);
        if (horizontal) {
            Bitmap heightBitmap = flipBitmap(bitmap, vertical);
            // The pre-flip copy is recycled only when the flip produced a distinct, non-empty
            // bitmap.
            if (!isEmpty(bitmap) && !isEmpty(heightBitmap) && heightBitmap != bitmap) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmap = heightBitmap;
        }

        // Keyed by label text, so repeated labels share one entry, yet each repeat is still drawn
        // by the second loop.
        Map<String, TextBounds> bounds = new HashMap<>(labels.length);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Canvas canvas = new Canvas(bitmap);
        TextPaint paint = new TextPaint();
        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Rect rect = new Rect();
        int maxW = 0;
        int totalH = 0;
        for (String label : labels) {
            paint.getTextBounds(label, 0, label.length(), rect);
            int h = rect.height();
            int w = rect.width();
            if (maxW < rect.width()) {
                maxW = w;
            }
            TextBounds bound = new TextBounds();
            bound.text = label;
            bound.height = h;
            bound.width = w;
            bounds.put(label, bound);
            // Each label adds its height plus a gap of fontSize / 3; with fontSize 30 and two
            // labels 22 high, totalH is 64.
            totalH += h + fontSize / 3;
        }
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(5);
        // labels are stacked at the bottom right, each drawn with a white outline and black fill
        int currH = height - totalH;
        for (String label : labels) {
            TextBounds bound = bounds.get(label);
            if (bound == null) {
                continue;
            }
            // drawText takes a baseline y, so on a 480-high bitmap with totalH 64 the baselines
            // are 416 and 448, each label flush with the right edge.
            int startX = width - bound.width;
            int startY = currH;
            canvas.drawText(bound.text, startX, startY, paint);
            paint.setStrokeWidth(1);
            paint.setColor(Color.BLACK);
            canvas.drawText(bound.text, startX, startY, paint);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(5);
            currH += bound.height + fontSize / 3;

        }
        return bitmap;
    }

    public static boolean isEmpty(Bitmap bitmap) {
        return bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
    }

    public static class TextBounds {
        public String text;
        public int width;
        public int height;
    }

}
