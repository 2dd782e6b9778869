// Stand-in for the Phoenix picker's view helper (library not served; Kotlin object, hence INSTANCE).
package com.guoxiaoxing.phoenix.picker.util;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

public final class StringUtils {
    public static final StringUtils INSTANCE = new StringUtils();

    private StringUtils() {}

    /** Puts the drawable at side index (0 left, 1 top, 2 right, 3 bottom) of the text view. */
    public void modifyTextViewDrawable(TextView view, Drawable drawable, int index) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        Drawable[] d = new Drawable[4];
        d[index] = drawable;
        view.setCompoundDrawables(d[0], d[1], d[2], d[3]);
    }
}
