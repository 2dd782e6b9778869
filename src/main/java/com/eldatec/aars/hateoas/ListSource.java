/*
 * Adapts a plain list to SyncStatusAdapter's ItemSource, so count and lookup go straight to the
 * wrapped list's size and get.
 */
package com.eldatec.aars.hateoas;

import java.util.List;

public class ListSource implements SyncStatusAdapter.ItemSource {
    public final List<SyncTask> list;

    public ListSource(List<SyncTask> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SyncTask getItem(int position) {
        return list.get(position);
    }
}
