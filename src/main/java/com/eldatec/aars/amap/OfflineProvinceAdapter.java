package com.eldatec.aars.amap;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.dranotix.android.amap.R;

import java.util.List;

public class OfflineProvinceAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {
    public List<OfflineMapProvince> provinces = null;
    public OfflineMapManager offlineMapManager;
    public Context context;
    /**
     * One flag per province, sized from the list at construction; the province list must keep that
     * size, and the flags change only when this adapter receives the expand and collapse
     * callbacks.
     */
    public boolean[] expandedGroups;

    public OfflineProvinceAdapter(List<OfflineMapProvince> list, OfflineMapManager offlineMapManager, Context context) {
        provinces = list;
        this.offlineMapManager = offlineMapManager;
        this.context = context;
        expandedGroups = new boolean[list.size()];
    }

    // Groups after the third carry an extra first child standing for the whole province.
    private boolean hasWholeProvinceItem(int groupPosition) {
        return groupPosition > 2;
    }

    private boolean isWholeProvinceItem(int groupPosition, int childPosition) {
        return hasWholeProvinceItem(groupPosition) && childPosition == 0;
    }

    /**
     * Copies name, size, completion code, state and URL from the province into a new city object
     * so the whole province can be bound like any city row.
     */
    public OfflineMapCity provinceToCity(OfflineMapProvince offlineMapProvince) {
        OfflineMapCity offlineMapCity = new OfflineMapCity();
        offlineMapCity.setCity(offlineMapProvince.getProvinceName());
        offlineMapCity.setSize(offlineMapProvince.getSize());
        offlineMapCity.setCompleteCode(offlineMapProvince.getcompleteCode());
        offlineMapCity.setState(offlineMapProvince.getState());
        offlineMapCity.setUrl(offlineMapProvince.getUrl());
        return offlineMapCity;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        ChildViewHolder holder;
        if (view != null) {
            holder = (ChildViewHolder) view.getTag();
        } else {
            holder = new ChildViewHolder();
            OfflineCityItemView itemView = new OfflineCityItemView(context, offlineMapManager);
            view = itemView.createView();
            holder.view = itemView;
            view.setTag(holder);
        }
        // Reset on every bind because a recycled row may still be marked as a whole-province item.
        holder.view.setWholeProvince(false);
        OfflineMapCity offlineMapCity;
        List<OfflineMapCity> cityList;
        // For a group at index 3 with five cities there are six children: child 0 is the province
        // itself and child 2 maps to city index 1. Groups 0 to 2 use the child position directly.
        if (hasWholeProvinceItem(groupPosition)) {
            if (isWholeProvinceItem(groupPosition, childPosition)) {
                offlineMapCity = provinceToCity(provinces.get(groupPosition));
                holder.view.setWholeProvince(true);
            } else {
                cityList = provinces.get(groupPosition).getCityList();
                offlineMapCity = cityList.get(childPosition - 1);
            }
        } else {
            cityList = provinces.get(groupPosition).getCityList();
            offlineMapCity = cityList.get(childPosition);
        }
        holder.view.bindCity(offlineMapCity);
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Adds one for the whole-province child, matching the offset in getChildView.
        if (hasWholeProvinceItem(groupPosition)) {
            return provinces.get(groupPosition).getCityList().size() + 1;
        }
        return provinces.get(groupPosition).getCityList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return provinces.get(groupPosition).getProvinceName();
    }

    @Override
    public int getGroupCount() {
        return provinces.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        // Only inflates a group row when none is recycled; text and arrow are set on every call.
        if (view == null) {
            view = RelativeLayout.inflate(context, R.layout.offlinemap_group, null);
        }
        TextView textView = (TextView) view.findViewById(R.id.group_text);
        ImageView imageView = (ImageView) view.findViewById(R.id.group_image);
        textView.setText(provinces.get(groupPosition).getProvinceName());
        Resources resources;
        int arrow;
        // The arrow follows the recorded flag, not the isExpanded argument.
        if (expandedGroups[groupPosition]) {
            resources = context.getResources();
            arrow = R.drawable.downarrow;
        } else {
            resources = context.getResources();
            arrow = R.drawable.rightarrow;
        }
        imageView.setImageDrawable(resources.getDrawable(arrow));
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Group ids are group positions and child ids are child positions.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        expandedGroups[groupPosition] = false;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        expandedGroups[groupPosition] = true;
    }

    public final class ChildViewHolder {
        public OfflineCityItemView view;
    }
}
