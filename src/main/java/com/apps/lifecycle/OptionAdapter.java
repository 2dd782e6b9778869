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
    public final List<OptionProvider.Option> options = new ArrayList<>();

    /** A null iterator gives an empty list. */
    public OptionAdapter(Iterator<OptionProvider.Option> options) {
        while (options != null && options.hasNext()) {
            this.options.add(options.next());
        }
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public OptionProvider.Option getItem(int position) {
        return options.get(position);
    }

    /** The row of the option with this value; 0 when no option has it. */
    public int position(String value) {
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).getValue().equals(value)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = row(android.R.layout.simple_spinner_item, convertView, parent);
        view.setText(getItem(position).getLabel());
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
