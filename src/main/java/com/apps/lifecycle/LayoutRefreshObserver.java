/*
 * Connects ButtonGridAdapter notifications to ButtonPanel: any change or invalidation schedules a
 * throttled panel refresh.
 */
package com.apps.lifecycle;

import android.database.DataSetObserver;

public class LayoutRefreshObserver extends DataSetObserver
{
    public final AbstractMapFragment.ButtonPanel panel;

    public LayoutRefreshObserver(final AbstractMapFragment.ButtonPanel panel)
    {
        super();
        this.panel = panel;
    }

    @Override
    public void onChanged()
    {
        this.panel.scheduleRefresh();
    }

    @Override
    public void onInvalidated()
    {
        this.panel.scheduleRefresh();
    }
}
