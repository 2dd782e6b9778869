package com.eldatec.aars.worker;

import android.content.Context;
import android.widget.TextView;

import com.dranotix.android.worker.R;

/**
 * The breadcrumb of opened shared folders, one name a cell, with " >" after every name but the
 * last (the folder shown).
 */
public class FolderPathAdapter extends BaseRecyclerAdapter<String> {

    public FolderPathAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    public void convert(BaseViewHolder holder, String item, int position) {
        TextView name = holder.findView(R.id.item_folder_name);
        name.setText(position < getItemCount() - 1 ? item + " >" : item);
    }
}
