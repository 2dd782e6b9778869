/*
 * Bare view holder that only wraps the row view; BaseItemAdapter creates one for each inflated
 * row.
 */
package com.eldatec.aars.worker;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View view) {
        super(view);
    }
}
