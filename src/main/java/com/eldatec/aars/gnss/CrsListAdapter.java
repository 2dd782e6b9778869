/*
 * Lists the coordinate reference systems known to CrsManager as rows, of which at most one can be
 * marked through its checkbox or card. Rows come from the manager's file map and are rebuilt on
 * every reload with all marks cleared. Rows are drawn through recycled views whose holders keep
 * their child views. Registering the adapter as a callback makes the manager's onDone reload the
 * list and post a redraw, and unregistering stops that. Edit opens the system's WKT text in a
 * detail fragment, and delete asks for confirmation before asking the manager to delete the
 * system.
 */
package com.eldatec.aars.gnss;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.CrsManager;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.StringCallback;
import com.apps.lifecycle.SystemDetailFragment;
import com.dranotix.android.gnss.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.GeocentricCRS;
import org.opengis.referencing.crs.GeographicCRS;
import org.opengis.referencing.crs.ProjectedCRS;

public class CrsListAdapter extends BaseAdapter implements CrsManager.VoidCallback {
    /**
     * Supplies the CrsManager, the type label strings, and the post used to announce list changes.
     */
    public ApiImplContext hostView;
    /**
     * Shows the WKT detail fragment and is handed to the manager when a system is deleted.
     */
    public FragmentHost navigator;

    public class CrsItem {
        /**
         * Only one item is left selected after a toggle, because toggleSelection clears the
         * others.
         */
        public boolean selected;
        public CoordinateReferenceSystem crs;

        public CrsItem(CoordinateReferenceSystem crs, boolean selected) {
            this.crs = crs;
            this.selected = selected;
        }

        public boolean hasCrs() {
            return crs != null;
        }
    }

    public static class ViewHolder {
        public TextView name;
        public CheckBox checkBox;
        public TextView filePath;
        public ImageView editButton;
        public ImageView deleteButton;
        public ImageView renameButton;
        public CardView card;
        public ImageView icon;
    }

    /**
     * Final, so reloads clear and refill this same list instead of replacing it.
     */
    public final List<CrsItem> items;
    public CrsManager service;
    /**
     * Gives the Context for inflating rows and building dialogs, and the dialog strings.
     */
    public BaseFragment context;

    /**
     * The service is looked up before loadItems runs, because loading reads its file map.
     */
    public CrsListAdapter(BaseFragment context, ApiImplContext hostView,FragmentHost navigator) {
        this.service = hostView.getApi(CrsManager.class);
        this.context = context;
        this.hostView = hostView;
        this.navigator = navigator;
        this.items = new ArrayList<>();
        loadItems();
    }

    @Override
    public void onDone() {
        // Reloading drops any current selection, since loadItems creates every item unselected.
        loadItems();
        if (hostView != null) {
            // The redraw is posted through hostView instead of being called directly.
            hostView.post(this::notifyDataSetChanged);
        }
    }

    /**
     * Returns the first selected item's system, or null when nothing is selected or the list is
     * empty.
     */
    public CoordinateReferenceSystem getSelected() {
        for (CrsItem item : items) {
            if (item.selected)
                return item.crs;
        }
        return null;
    }

    /**
     * Needed for onDone to be called; pair it with unregisterListener.
     */
    public void registerListener(){
        if (this.service != null){
            this.service.registerCallback(this);
        }
    }

    public void unregisterListener(){
        if (this.service != null){
            this.service.unregisterCallback(this);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever a reload reorders the rows.
        return position;
    }


    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views looked up once; a recycled row reuses the
        // holder stored in its tag.
        if (view == null) {
            Context context = this.context.getContext();
            view = LayoutInflater.from(context).inflate(R.layout.item_crs, parent, false);
            holder = new ViewHolder();
            holder.name = view.findViewById(R.id.crs_name);
            holder.checkBox = view.findViewById(R.id.crs_checkbox);
            holder.filePath = view.findViewById(R.id.crs_filepath);
            holder.editButton = view.findViewById(R.id.crs_edit);
            holder.deleteButton = view.findViewById(R.id.crs_delete);
            holder.renameButton = view.findViewById(R.id.crs_rename);
            holder.card = view.findViewById(R.id.crs_system_card);
            holder.icon = view.findViewById(R.id.crs_icon);
            view.setTag(holder);
        }else
            holder = (ViewHolder) view.getTag();
        bindView(holder, position);
        return view;
    }

    @SuppressLint("SetTextI18n")
    private void bindView(ViewHolder holder, int position) {
        CrsItem item = items.get(position);
        // Items without a system return early, without binding anything.
        if (item == null || !item.hasCrs())
            return;
        //自定义坐标系统的删除显示，系统自带的不允许删除
        if (item.crs.getName().toString().equals("EPSG:China Geodetic Coordinate System 2000") || item.crs.getName().toString().equals("EPSG:WGS 84")) {
            // The two built-in systems cannot be deleted, so their delete and rename buttons are
            // hidden and they get the default icon.
            holder.deleteButton.setVisibility(View.GONE);
            holder.renameButton.setVisibility(View.GONE);
            holder.icon.setImageResource(R.mipmap.default_srsm);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.renameButton.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.mipmap.auth_srsm);
        }

        //点击删除按钮事件
        holder.deleteButton.setOnClickListener(view -> confirmDelete(item, view));

        //重命名
        holder.renameButton.setVisibility(View.GONE);

        //点击编辑按钮事件
        holder.editButton.setOnClickListener(v -> {
            // Listeners are set again on every bind, so a recycled row always acts on the item it
            // now shows.
            openWktDetail(item, v);
        });
        //点击坐标系统卡片事件
        holder.card.setOnClickListener(v -> toggleSelection(item,v));
        // The card and the checkbox do the same toggle.
        holder.checkBox.setOnClickListener(v -> toggleSelection(item, v));
        // Setting the checked state does not fire the click listener, so binding does not toggle
        // anything.
        holder.checkBox.setChecked(item.selected);
        // Geocentric is tested first, then geographic, then projected; any other type gets empty
        // text, which also clears text left by a recycled row.
        if (item.crs instanceof GeocentricCRS)
            holder.filePath.setText(this.hostView.getString(R.string.app_srsm_GeoccsFragment));
        else if (item.crs instanceof GeographicCRS)
            holder.filePath.setText(this.hostView.getString(R.string.app_srsm_GeogcsFragment));
        else if (item.crs instanceof ProjectedCRS)
            holder.filePath.setText(this.hostView.getString(R.string.app_srsm_ProjcsFragment));
        else holder.filePath.setText("");

        //当名字是CGCS2000或者WGS84时,名字显示CGCS 2000 (EPSG:4490)、 WGS 84 (EPSG:4326)
        if (item.crs.getName().toString().equals("EPSG:China Geodetic Coordinate System 2000")) {
            // The two built-in systems get a short label with their EPSG code, and every other
            // system shows its full name.
            holder.name.setText("CGCS 2000 (EPSG:4490)");
        } else if (item.crs.getName().toString().equals("EPSG:WGS 84")) {
            holder.name.setText("WGS 84 (EPSG:4326)");
        } else
            holder.name.setText(item.crs.getName().toString());
    }

    //切换坐标系统名字前面的选择框，这是一个单选框，选中自己就把别人的取消选择
    private void toggleSelection(CrsItem item, View v) {
        // Inverts this item and clears all the others, which are matched by reference. For
        // example, with A selected, tapping B selects B and clears A, and tapping B again leaves
        // nothing selected.
        item.selected = !item.selected;
        for (CrsItem other : items) {
            if (other.equals(item)) continue;
            other.selected = false;
        }
        notifyDataSetChanged();
    }

    //加载坐标系
    private void loadItems() {
        // The items follow the order in which the map iterates its keys, one item per key.
        items.clear();
        Map<CoordinateReferenceSystem, File> map = service.getFileMap();
        for (Map.Entry<CoordinateReferenceSystem, File> entry : map.entrySet())
            items.add(new CrsItem(entry.getKey(), false));
    }

    //点击坐标系统编辑按钮，打开显示WKT文件详情的页面
    private void openWktDetail(CrsListAdapter.CrsItem item, View v) {
        // The WKT is put under SRSDF_TEXT only when it is non-null, so the detail fragment may
        // receive empty arguments.
        String wkt = item.crs.toWKT();
        Fragment fragment = new SystemDetailFragment();
        Bundle arguments = new Bundle();
        if (wkt != null) {
            arguments.putString("SRSDF_TEXT", wkt);
        }
        fragment.setArguments(arguments);
        navigator.showFragment(fragment,true);
    }

    // 点击删除按钮,弹出是否删除坐标系统弹框
    private void confirmDelete(CrsItem item, View v) {
        // Shows a two-button dialog; only the confirm button goes on to delete the item.
        postConfirmDialog(v,
                context.getString(R.string.crs_delete_system),
                context.getString(R.string.crs_delete_system_tip),
                false,
                d -> deleteCrs(item, d)
        );
    }

    //删除坐标系统
    private void deleteCrs(CrsListAdapter.CrsItem item, String d) {
        // The string from the dialog callback is not used; the manager's result is passed to
        // onServiceChanged.
        service.deleteCrsFile(navigator,item.crs, res -> onServiceChanged(res));
    }

    //删除后的回调
    private void onServiceChanged(boolean res) {
        // The cache is cleared whether the delete succeeded or not.
        service.clearCache();
    }


    private void showConfirmDialog(String title, String message, StringCallback callback, boolean singleButton) {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(context.getContext());
        builder.title = title;
        builder.message = message;
        builder.positiveText = context.getString(R.string.Sure);
        // Runs the callback with null before closing the dialog.
        builder.positiveListener = (v, i) -> {
            if (callback != null) {
                callback.onResult(null);
            }
            v.dismiss();
        };
        // The cancel button is only added when singleButton is false.
        if (!singleButton) {
            builder.negativeText = context.getString(R.string.Cancel);
            builder.negativeListener = (v, i) -> v.dismiss();
        }
        builder.show();
    }

    //提示的弹框编辑提示项
    private void postConfirmDialog(View view, String title, String message, boolean singleButton, StringCallback callback) {
        // Posting to the view shows the dialog after the current click has been handled.
        view.post(() -> {
            showConfirmDialog(title, message, callback, singleButton);
        });
    }

    /**
     * Does the same reload and posted redraw as onDone, for callers outside the manager's
     * callbacks.
     */
    public void refresh() {
        loadItems();
        if (this.hostView != null) {
            this.hostView.post(this::notifyDataSetChanged);
        }
    }
}
