/*
 * Wraps another font-load callback and updates the shared text style state before forwarding each
 * result. On success it builds a typeface in the stored style, applies the loaded font to the
 * paint and marks the state dirty. On failure it resets the state and marks it dirty. In both
 * cases it then forwards the same result to the delegate.
 */
package com.apps.lifecycle;

import android.graphics.Typeface;
import android.text.TextPaint;

public class TextStyleFontCallback extends ResourceFontLoader.FontLoadCallback {
    public final ResourceFontLoader.FontLoadCallback delegate;
    public final TextPaint paint;
    public final TextStyleState textStyle;

    public TextStyleFontCallback(TextStyleState textStyleState, TextPaint textPaint, ResourceFontLoader.FontLoadCallback fontLoadCallback) {
        this.textStyle = textStyleState;
        this.paint = textPaint;
        this.delegate = fontLoadCallback;
    }

    @Override
    public void onFontRetrievalFailed(int i) {
        this.textStyle.reset();
        this.textStyle.dirty = true;
        this.delegate.onFontRetrievalFailed(i);
    }

    @Override
    public void onFontRetrieved(Typeface resourceFont) {
        this.textStyle.typeface = Typeface.create(resourceFont, this.textStyle.style);
        this.textStyle.applyTypeface(this.paint, resourceFont);
        this.textStyle.dirty = true;
        this.delegate.onFontRetrieved(resourceFont);
    }
}
