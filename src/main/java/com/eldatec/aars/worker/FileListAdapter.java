/*
 * Binds each File to a row by showing its name in the fileName view, hiding the icon view on the
 * last row and showing it on every other row.
 */
package com.eldatec.aars.worker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dranotix.android.worker.R;

import java.io.File;
import java.util.ArrayList;

public class FileListAdapter extends BaseItemAdapter<File> {
    @Override
    public void onBindItem(RecyclerView.ViewHolder itemViewHolder, File file, int position) {
        ((TextView) itemViewHolder.itemView.findViewById(R.id.fileName)).setText(file.getName());
        // The last entry hides its icon
        if (position == this.items.size() - 1) {
            // With four files, only position 3 takes this branch.
            itemViewHolder.itemView.findViewById(R.id.icon).setVisibility(View.GONE);
        } else {
            // Visibility is reset explicitly because a recycled row that was last before would
            // otherwise keep its icon hidden.
            itemViewHolder.itemView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
        }
    }

    public FileListAdapter(Context context, ArrayList<File> arrayList, int layoutResId) {
        super(context, arrayList, layoutResId);
    }
}
