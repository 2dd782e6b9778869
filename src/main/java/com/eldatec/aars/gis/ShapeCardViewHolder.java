/*
 * Holds the views of one shape card. The constructor looks up each child view once, so the shape
 * card adapter can fill them on each bind without searching the layout again.
 */
package com.eldatec.aars.gis;

import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotix.android.gis.R;

public class ShapeCardViewHolder extends RecyclerView.ViewHolder {
    public ImageView photo;
    public CardView card;
    public TextView timeText;
    public TextView typeNameText;
    public TextView typeValueText;
    public TextView commentsText;
    public TextView labelText;
    public CheckBox checkBox;
    public TextView statusText;

    /**
     * findViewById returns null for an id that is not in the inflated layout, so the layout used
     * must contain all nine ids.
     */
    public ShapeCardViewHolder(@NonNull View itemView) {
        super(itemView);
            photo = itemView.findViewById(R.id.item_photo);
            card = itemView.findViewById(R.id.item_card);
            timeText = itemView.findViewById(R.id.item_time);
            typeNameText = itemView.findViewById(R.id.item_type_name);
            typeValueText = itemView.findViewById(R.id.item_type_value);
            commentsText = itemView.findViewById(R.id.item_comments);
            labelText = itemView.findViewById(R.id.item_label);
            checkBox = itemView.findViewById(R.id.item_check);
            statusText = itemView.findViewById(R.id.item_status);
    }
}
