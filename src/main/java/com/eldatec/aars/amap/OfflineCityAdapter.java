package com.eldatec.aars.amap;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;

import java.util.ArrayList;
import java.util.List;

public class OfflineCityAdapter extends BaseAdapter {
    public final List<OfflineMapCity> cities = new ArrayList<>();
    public OfflineMapManager offlineMapManager;
    public Context context;
    /**
     * Holds only the most recently created item view; each row keeps its own in its holder.
     */
    public OfflineCityItemView itemView;

    public OfflineCityAdapter(Context context, OfflineMapManager offlineMapManager) {
        this.context = context;
        this.offlineMapManager = offlineMapManager;
        reloadCities();
    }

    private void reloadCities() {
        // Clearing first keeps a refresh from duplicating entries.
        cities.clear();
        cities.addAll(offlineMapManager.getDownloadOfflineMapCityList());
        cities.addAll(offlineMapManager.getDownloadingCityList());
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is reloaded.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            holder = new ViewHolder();
            itemView = new OfflineCityItemView(context, offlineMapManager);
            view = itemView.createView();
            holder.view = itemView;
            view.setTag(holder);
        }
        holder.view.bindCity(cities.get(position));
        return view;
    }

    public void refresh() {
        reloadCities();
    }

    public static final class ViewHolder {
        public OfflineCityItemView view;
    }
}
