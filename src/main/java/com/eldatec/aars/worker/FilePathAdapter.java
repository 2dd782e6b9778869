/*
 * Feeds a list of path strings to an adapter-backed view, one inflated row per entry with an icon,
 * the text and a divider. getView builds each row and stores its measured width in itemWidth,
 * which getItemWidth reads back.
 */
package com.eldatec.aars.worker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotix.android.worker.R;

import java.util.ArrayList;

public class FilePathAdapter extends BaseAdapter {

    public ArrayList<String> filePaths = new ArrayList<>();
    public Context context;
    public int itemWidth;

    public FilePathAdapter(Context context, ArrayList<String> filePaths) {
        this.filePaths = filePaths;
        this.context = context;
    }

    /**
     * Returns 380 while no row has been measured, or when the last measured width was 0; otherwise
     * returns the width of the row built most recently.
     */
    public int getItemWidth() {
        if (itemWidth == 0) {
            itemWidth = 380;
        }
        return itemWidth;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 26 dp at density 1.5 gives
     * 39.5, so 39.
     */
    public int dpToPx(float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public int getCount() {
        return filePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return filePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View convertViews = View.inflate(context, R.layout.item_file_path, null);
        TextView tv = convertViews.findViewById(R.id.fileName);
        View divider = convertViews.findViewById(R.id.divider);
        ImageView icon = convertViews.findViewById(R.id.fileIcon);
        icon.getLayoutParams().width = dpToPx(26.0f);
        icon.getLayoutParams().height = dpToPx(30.0f);
        // Only position 0 gets the phone icon; every later row gets the sdcard icon.
        icon.setImageResource(position == 0 ? R.drawable.phone : R.drawable.sdcard);
        // Every row except the last shows the divider. With three paths, positions 0 and 1 show it
        // and position 2 hides it.
        divider.setVisibility(filePaths != null && filePaths.size() > 0 && position != filePaths.size() - 1 ?
                View.VISIBLE : View.GONE);
        tv.setText(filePaths.get(position));
        convertViews.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemWidth = convertViews.getMeasuredWidth();
        return convertViews;
    }

}
