/*
 * Ordered layer collection: positional insert and read, removal by item, size, and showing a
 * fragment.
 */
package com.apps.lifecycle;

import android.support.v4.app.Fragment;

public interface LayerList<T> {
    void add(int position, T layer);

    T get(int position);

    void remove(T layer);

    int size();

    void showFragment(Fragment fragment, boolean needsAnimation);
}
