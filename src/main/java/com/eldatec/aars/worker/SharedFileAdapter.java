/*
 * Binds each SharedFile to a recycler row: a numbered checkbox with the item's checked state, a
 * name, a file-or-folder label and the last-modified time. The mode string set through setMode
 * decides which text fills the name field.
 */
package com.eldatec.aars.worker;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dranotix.android.worker.R;
import com.dranotix.android.worker.SharedFile;

public class SharedFileAdapter extends BaseRecyclerAdapter<SharedFile> {


    public SharedFileAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public String mode = "";

    @Override
    public void convert(BaseViewHolder holder, SharedFile item, int position) {
        CheckBox checkBox = (CheckBox) holder.findView(R.id.item_shared_files_num);
        TextView name = (TextView) holder.findView(R.id.item_shared_files_name);
        TextView format = (TextView) holder.findView(R.id.item_shared_files_format);
        TextView time = (TextView) holder.findView(R.id.item_shared_files_time);
        // Numbering starts at 1, so position 0 shows "1".
        checkBox.setText(String.valueOf(position + 1));
        checkBox.setChecked(item.isChecked());
        // In "recycle" mode the label is shown, otherwise the name. mode must not be null, because
        // equals is called on it.
        name.setText(mode.equals("recycle") ? item.getLabel() : item.getName());
        format.setText(item.isFile() ? context.getString(R.string.file_text): context.getString(R.string.folder_text));
        time.setText(item.getLastModifiedTime());
    }
    public void setMode(String mode) {
        this.mode = mode;
    }
}
