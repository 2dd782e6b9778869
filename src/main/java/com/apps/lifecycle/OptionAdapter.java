package com.apps.lifecycle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Spinner adapter over a pick list: each row shows an option's label, getItem gives the option.
 */
public class OptionAdapter extends BaseAdapter {
    public final List<OptionProvider.Option2> options = new ArrayList<>();
    /** While set, the closed spinner shows this text instead of the selected option's label. */
    public String label;

    /** A null iterator gives an empty list. */
    public OptionAdapter(Iterator<OptionProvider.Option2> options) {
        while (options != null && options.hasNext()) {
            this.options.add(options.next());
        }
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public OptionProvider.Option2 getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = row(android.R.layout.simple_spinner_item, convertView, parent);
        view.setText(label != null ? label : getItem(position).getLabel());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = row(android.R.layout.simple_spinner_dropdown_item, convertView, parent);
        view.setText(getItem(position).getLabel());
        return view;
    }

    private static TextView row(int layout, View convertView, ViewGroup parent) {
        return (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }
}
