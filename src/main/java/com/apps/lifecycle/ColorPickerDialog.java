package com.apps.lifecycle;

import android.content.Context;
import android.graphics.Color;
import android.widget.GridLayout;
import android.view.View;

/**
 * Picks a colour from a palette; the current colour's alpha is kept. Tapping a swatch hands the
 * colour to the listener and closes the dialog; the first swatch is the current colour.
 */
public class ColorPickerDialog extends DialogBuilder {
    public static final int[] PALETTE = {Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE,
            Color.RED, 0xFFFF8000, Color.YELLOW, 0xFF80FF00, Color.GREEN, 0xFF00FF80, Color.CYAN,
            0xFF0080FF, Color.BLUE, 0xFF8000FF, Color.MAGENTA, 0xFF800000, 0xFF008000, 0xFF000080};

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    public final OnColorChangedListener listener;

    public ColorPickerDialog(Context context, int initialColor, String title, OnColorChangedListener listener) {
        super(context);
        this.listener = listener;
        setTitle(title);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(5);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        addSwatch(grid, initialColor, size);
        for (int rgb : PALETTE) {
            addSwatch(grid, (initialColor & 0xFF000000) | (rgb & 0x00FFFFFF), size);
        }
        setView(grid);
    }

    private void addSwatch(GridLayout grid, int color, int size) {
        View swatch = new View(getContext());
        swatch.setBackgroundColor(color);
        swatch.setOnClickListener(v -> pick(color));
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.width = size;
        lp.height = size;
        lp.setMargins(4, 4, 4, 4);
        grid.addView(swatch, lp);
    }

    public void pick(int color) {
        listener.colorChanged(color);
        dismiss();
    }
}
