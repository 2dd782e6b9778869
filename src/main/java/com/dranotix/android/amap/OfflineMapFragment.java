package com.dranotix.android.amap;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.apps.lifecycle.BaseFragment;
import com.eldatec.aars.amap.OfflineCityAdapter;
import com.eldatec.aars.amap.OfflineProvinceAdapter;
import com.eldatec.aars.amap.ViewPagerAdapter;

/**
 * Offline maps of the AMap engine: page one lists every province with its cities (expandable),
 * page two the cities downloaded or downloading. Rows start, pause and remove downloads through
 * AMap's OfflineMapManager, whose callbacks refresh both lists.
 */
public class OfflineMapFragment extends BaseFragment implements OfflineMapManager.OfflineMapDownloadListener {
    public OfflineMapManager offlineMapManager;
    public OfflineProvinceAdapter provinceAdapter;
    public OfflineCityAdapter cityAdapter;
    public ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        offlineMapManager = new OfflineMapManager(context.getApplicationContext(), this);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(tabs, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tabs.addView(tab(context, R.string.offline_all_cities, 0), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        tabs.addView(tab(context, R.string.offline_downloaded, 1), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        ExpandableListView provinceList = new ExpandableListView(context);
        provinceAdapter = new OfflineProvinceAdapter(offlineMapManager.getOfflineMapProvinceList(), offlineMapManager, context);
        provinceList.setAdapter(provinceAdapter);
        provinceList.setOnGroupCollapseListener(provinceAdapter);
        provinceList.setOnGroupExpandListener(provinceAdapter);
        ListView cityList = new ListView(context);
        cityAdapter = new OfflineCityAdapter(context, offlineMapManager);
        cityList.setAdapter(cityAdapter);

        viewPager = new ViewPager(context);
        viewPager.setAdapter(new ViewPagerAdapter(viewPager, provinceList, cityList));
        root.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        return root;
    }

    private TextView tab(Context context, int label, int page) {
        TextView view = new TextView(context);
        view.setText(label);
        view.setPadding(16, 16, 16, 16);
        view.setOnClickListener(v -> viewPager.setCurrentItem(page));
        return view;
    }

    private void refreshLists() {
        View view = getView();
        if (view != null) {
            view.post(() -> {
                provinceAdapter.notifyDataSetChanged();
                cityAdapter.refresh();
            });
        }
    }

    @Override
    public void onDownload(int status, int completeCode, String name) {
        refreshLists();
    }

    @Override
    public void onCheckUpdate(boolean hasNew, String name) {
    }

    @Override
    public void onRemove(boolean success, String name, String message) {
        refreshLists();
    }

    @Override
    public void onDestroy() {
        if (offlineMapManager != null) {
            offlineMapManager.destroy();
            offlineMapManager = null;
        }
        super.onDestroy();
    }
}
