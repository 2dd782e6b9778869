/*
 * Menu builder whose sub-menus are SettingItemView instances attached to their parent items.
 */
package com.apps.lifecycle;

import android.content.Context;
import android.view.SubMenu;

public class SubMenuBuilder extends BaseMenu {

    public SubMenuBuilder(Context context) {
        super(context);
    }

    /**
     * Adds a normal item, links the new sub-menu back to it, and copies its title into the
     * sub-menu header. addItem must return an ItemListener, or the cast fails.
     */
    @Override
    public SubMenu addSubMenu(int group, int id, int categoryOrder, CharSequence title) {
        ItemListener item = (ItemListener) addItem(group, id, categoryOrder, title);
        SettingItemView subMenu = new SettingItemView(context, this, item);
        item.subMenu = subMenu;
        subMenu.setHeaderTitle(item.title);
        return subMenu;
    }
}
