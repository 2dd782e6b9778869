/*
 * Row holder that keeps its root view and caches findViewById results per id in a SparseArray, so
 * repeated lookups skip the tree search.
 */
package com.eldatec.aars.worker;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public SparseArray<View> viewCache;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        this.viewCache = new SparseArray<>();
    }

    public View getRootView() {
        return rootView;
    }

    public <T extends View> T findView(int viewId) {
        View view = viewCache.get(viewId);
        // An id that was not found is cached as null, so it is searched again on every call.
        if (view == null) {
            view = rootView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return (T) view;
    }
}
