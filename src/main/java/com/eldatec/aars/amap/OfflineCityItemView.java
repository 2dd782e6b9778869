package com.eldatec.aars.amap;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.dranotix.android.amap.R;

import java.util.Locale;

/**
 * One row of the offline map lists: name, size and download state of a city (or of a whole
 * province wrapped as a city). A tap starts or pauses the download, a long press removes the
 * downloaded data.
 */
public class OfflineCityItemView implements View.OnClickListener, View.OnLongClickListener {
    public final Context context;
    public final OfflineMapManager offlineMapManager;
    public TextView nameView;
    public TextView sizeView;
    public TextView stateView;
    public OfflineMapCity city;
    public boolean wholeProvince = false;

    public OfflineCityItemView(Context context, OfflineMapManager offlineMapManager) {
        this.context = context;
        this.offlineMapManager = offlineMapManager;
    }

    public View createView() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(48, 12, 12, 12);
        nameView = new TextView(context);
        sizeView = new TextView(context);
        stateView = new TextView(context);
        row.addView(nameView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        row.addView(sizeView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        row.addView(stateView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        stateView.setPadding(12, 0, 0, 0);
        row.setOnClickListener(this);
        row.setOnLongClickListener(this);
        return row;
    }

    public void setWholeProvince(boolean wholeProvince) {
        this.wholeProvince = wholeProvince;
    }

    public void bindCity(OfflineMapCity city) {
        this.city = city;
        String name = city.getCity();
        nameView.setText(wholeProvince ? name + context.getString(R.string.offline_whole_province) : name);
        sizeView.setText(String.format(Locale.US, "%.1f MB", city.getSize() / 1024.0 / 1024.0));
        stateView.setText(stateText(city.getState(), city.getcompleteCode()));
    }

    public String stateText(int state, int complete) {
        switch (state) {
            case OfflineMapStatus.LOADING:
            case OfflineMapStatus.UNZIP:
                return context.getString(R.string.offline_state_loading, complete);
            case OfflineMapStatus.WAITING:
                return context.getString(R.string.offline_state_waiting);
            case OfflineMapStatus.PAUSE:
            case OfflineMapStatus.STOP:
                return context.getString(R.string.offline_state_pause);
            case OfflineMapStatus.SUCCESS:
                return context.getString(R.string.offline_state_success);
            case OfflineMapStatus.ERROR:
            case OfflineMapStatus.EXCEPTION_NETWORK_LOADING:
            case OfflineMapStatus.EXCEPTION_AMAP:
            case OfflineMapStatus.EXCEPTION_SDCARD:
            case OfflineMapStatus.START_DOWNLOAD_FAILD:
                return context.getString(R.string.offline_state_error);
            default:
                return context.getString(R.string.offline_state_none);
        }
    }

    @Override
    public void onClick(View v) {
        if (city == null) {
            return;
        }
        int state = city.getState();
        if (state == OfflineMapStatus.LOADING || state == OfflineMapStatus.WAITING) {
            offlineMapManager.pause();
            return;
        }
        if (state == OfflineMapStatus.SUCCESS) {
            return;
        }
        try {
            if (wholeProvince) {
                offlineMapManager.downloadByProvinceName(city.getCity());
            } else {
                offlineMapManager.downloadByCityName(city.getCity());
            }
        } catch (AMapException e) {
            stateView.setText(context.getString(R.string.offline_state_error));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (city != null && city.getState() == OfflineMapStatus.SUCCESS) {
            offlineMapManager.remove(city.getCity());
        }
        return true;
    }
}
