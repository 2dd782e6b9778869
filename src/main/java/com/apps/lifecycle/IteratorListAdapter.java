package com.apps.lifecycle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List adapter over the items already read plus, while the iterator has more, one "increase"
 * cell at the end. Showing that cell reads the next item, so a list grows as it is scrolled.
 */
public abstract class IteratorListAdapter<T> extends BaseAdapter {
    public final Iterator<T> iterator;
    public final List<T> items;

    public IteratorListAdapter(Iterator<T> iterator) {
        this(iterator, null);
    }

    /** A null list starts empty. */
    public IteratorListAdapter(Iterator<T> iterator, List<T> items) {
        this.iterator = iterator;
        this.items = items != null ? items : new ArrayList<>();
    }

    /** Returns the row view, reusing view when it is not null. */
    public abstract View loadView(int position, View view, ViewGroup parent);

    /** Binds value (null when the iterator gave none) to the view. */
    public abstract View updateView(T value, View view);

    /** Binds the cell that stands for items not read yet. */
    public View updateIncreaseView(View view) {
        return view;
    }

    public boolean hasMore() {
        return iterator != null && iterator.hasNext();
    }

    @Override
    public int getCount() {
        return items.size() + (hasMore() ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = loadView(position, convertView, parent);
        if (position < items.size()) {
            return updateView(items.get(position), view);
        }
        parent.post(this::readNext);
        return updateIncreaseView(view);
    }

    private void readNext() {
        if (hasMore()) {
            items.add(iterator.next());
            notifyDataSetChanged();
        }
    }
}
