/*
 * Menu model that caps itself at five items, makes each added item exclusively checkable so the
 * items act as one selection group, and refuses submenus.
 */
package com.apps.lifecycle;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

public final class BottomNavigationMenu extends BaseMenu {
    public BottomNavigationMenu(Context context) {
        super(context);
    }

    @Override
    public MenuItem addItem(int groupId, int itemId, int order, CharSequence title) {
        // The count is checked before adding, so a sixth addItem call throws and leaves the menu
        // unchanged.
        if (this.size() + 1 > 5) {
            throw new IllegalArgumentException("Maximum number of items supported by BottomNavigationView is 5. " + "Limit can be checked with BottomNavigationView#getMaxItemCount()");
        }

        // Both the add and the exclusive-checkable setting sit between suspendItemUpdates and
        // resumeItemUpdates; the cast expects the base menu to return an ItemListener.
        this.suspendItemUpdates();
        MenuItem item = super.addItem(groupId, itemId, order, title);
        ((ItemListener) item).setExclusiveCheckable(true);
        this.resumeItemUpdates();
        return item;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        throw new UnsupportedOperationException("BottomNavigationView does not support submenus");
    }
}
