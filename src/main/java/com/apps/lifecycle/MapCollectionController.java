/*
 * Drives the point, line and polygon collection toolbar over a map tab. onViewClick detaches the
 * camera listener, resets the bearing and inflates the toolbar once; on an "AMAP" vendor map it
 * shows a dialog instead. Toolbar buttons forward to a CollectionMode that the subclass creates
 * lazily. Points come from the map centre or, while locus tracking is on, from each location fix.
 * cleanUp stops tracking, removes the toolbar and reattaches the camera listener, and mode is
 * reset after a successful finish or cancel so the next session builds a fresh one.
 */
package com.apps.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.dranotix.android.gis.R;
import org.locationtech.jts.geom.Coordinate;

/**
 * 实现底部标绘底部布局控制器
 */
public abstract class MapCollectionController extends ViewEventAdapter {

    /**
     * Created on first use by getCollectionMode and set back to null to force a new instance.
     */
    public CollectionMode mode = null;
    /**
     * Set by onViewShow and onViewClick; most handlers dereference it without a null check, so
     * they need one of those to have run first.
     */
    public MapContainer currentTab = null;
    /**
     * Non-null while locus tracking is on; toggleLocus and cleanUp both check it.
     */
    public LocationListenerBase locator;

    /**
     * 实现获取对应点线面配置模块, 这里的模块指的是对应的点线面功能类型工厂
     * @return 点线面功能
     */
    public abstract CollectionMode createCollectionMode();

    /**
     * 获取点线面功能模块, 这里的模块指的是对应的点线面功能类型工厂
     * @return 点线面功能
     */
    public CollectionMode getCollectionMode() {
        if(mode == null) {
            mode = createCollectionMode();
        }
        return mode;
    }

    /**
     * 标记载入页面的回调事件, 载入底部按钮菜单
     */
    @Override
    public void onViewClick(MapContainer container, View view) {
        currentTab = container;

        // 移除标记监听器
        currentTab.removeLocationListener(cameraListener);

        // 重置摄像头参数
        MapApi api = currentTab.getMap();
        CameraUpdater updater = api.getCameraUpdater();
        // Bearing 0 is applied before any toolbar checks, so it happens even when no toolbar is
        // shown.
        updater.setBearing(0.0);

        // 获取地图面板视图
        Fragment tab = container.getFragment();
        View tabView = tab.getView();
        if(tabView == null) {
            return;
        }

        // 根据地图引擎判断加载地图操作按钮
        MapController controller = container.getDelegate();
        if(controller == null) {
            return;
        }

        // The map vendor is read from the MenuButtonInfo annotation on the delegate's class;
        // without that annotation no toolbar is added.
        MenuButtonInfo anno = controller.getClass().getAnnotation(MenuButtonInfo.class);
        if(anno == null) {
            return;
        }

        String tabVendorName = anno.name();
        if (tabVendorName.equals("AMAP")) {
            // 高德提示地图无法使用标注功能
            DialogBuilder.Builder builder = new DialogBuilder.Builder((Context) tab.getContext());
            builder.title = (getString(R.string.collect_tips));
            builder.message = (getString(R.string.collect_switch_maps_info));
            builder.neutralText= getString(android.R.string.ok);
            builder.neutralListener = (di, p) -> di.dismiss();
            builder.create().show();
            return;
        }

        // 开始标绘
        View inflateRoot = tabView.findViewById(R.id.map_button_collection_point_line_gon);
        // An existing toolbar root means collection is already open, so a second click does not
        // inflate a duplicate.
        if(inflateRoot != null) {
            return;
        }
        if(!(tabView instanceof ViewGroup)) {
            return;
        }

        Activity activity = tab.getActivity();
        if(activity == null) {
            return;
        }

        ViewGroup appBar = (ViewGroup)tabView;
        // With attachToRoot true, inflate returns appBar itself, so the lookups below search the
        // whole tab view.
        View inflatedView = activity.getLayoutInflater().inflate(
                R.layout.map_button_collection_point_line_gon, appBar, true);

        // 参数设置按钮事件
        View btnParam = inflatedView.findViewById(R.id.select_param);
        // Each button is wired only when its view is an ImageView; any other view type leaves it
        // without a listener.
        if(btnParam instanceof ImageView)
        {
            ((ImageView)btnParam).setOnClickListener(v -> openParams(v));
        }

        // 添加点操作按钮事件
        View btnAdd = inflatedView.findViewById(R.id.select_add);
        if(btnAdd instanceof ImageView)
        {
            ((ImageView)btnAdd).setOnClickListener(v -> addCurrentPoint(v));
        }

        // 删除点操作按钮事件
        View btnDel = inflatedView.findViewById(R.id.select_del);
        if(btnDel instanceof ImageView)
        {
            ((ImageView)btnDel).setOnClickListener(v -> confirmDelete(tab, v));
        }

        // 完成按钮事件
        View btnOk = inflatedView.findViewById(R.id.select_ok);
        if(btnOk instanceof ImageView)
        {
            ((ImageView)btnOk).setOnClickListener(v -> finishCollection(v));
        }

        View btnLocus = inflatedView.findViewById(R.id.select_locus);
        if(btnLocus instanceof  ImageView)
        {
            ((ImageView)btnLocus).setOnClickListener(v -> toggleLocus(v));
        }

        // 取消按钮事件
        View btnCancel = inflatedView.findViewById(R.id.select_cancel);
        if(btnCancel instanceof ImageView)
        {
            ((ImageView)btnCancel).setOnClickListener(v -> confirmCancel(tab, v));
        }

        // 标绘按钮菜单, 移除指定按钮
        if(this.shouldHideParams()) {
            // In hide-params mode the parameter and delete buttons are hidden together.
            View btnParamLayout = inflatedView.findViewById(R.id.layout_param);
            View btnDelLayout = inflatedView.findViewById(R.id.layout_del);
            btnParamLayout.setVisibility(View.GONE);
            btnDelLayout.setVisibility(View.GONE);
        }

        View collectionClose = inflatedView.findViewById(R.id.collect_close);
        if(collectionClose != null) {
            collectionClose.setOnClickListener(v -> cancelCollection(v));
        }
    }

    /**
     * 标记菜单是否隐藏参数设置与删除按钮
     */
    public abstract boolean shouldHideParams();

    /**
     * 打开参数参数菜单事件
     * @param view 视图事件源
     */
    private void openParams(View view) {
        if(getCollectionMode() != null) {
            getCollectionMode().showParams(currentTab.getFragment().getActivity());
            // In hide-params mode the mode is discarded after its parameter dialog, so each later
            // call creates a new one.
            if(this.shouldHideParams()) {
                if(getCollectionMode() != null) {
                    mode = null;
                }
            }
        }
    }

    /**
     * 取消标绘点, 执行标绘点收尾工作
     * @param view 视图事件源
     */
    private void cancelCollection(View view) {
        if (getCollectionMode() != null) {
            // mode is kept when cancelCollect returns false, but the toolbar is removed anyway by
            // cleanUp.
            if(getCollectionMode().cancelCollect(currentTab.getFragment().getActivity()))
                mode = null;
        }
        cleanUp();
    }

    /**
     * 完成标绘点
     * @param view 视图事件源
     */
    private void finishCollection(View view) {
        if (getCollectionMode() != null) {
            // In hide-params mode, finishing opens the parameter dialog instead of calling
            // confirmCollect.
            if(this.shouldHideParams()) {
                openParams(view);
            }
            else if(getCollectionMode().confirmCollect(currentTab.getFragment().getActivity()))
            {
                mode = null;
            }
        }
        cleanUp();
    }

    private void showConfirmDialog(String title, String message, View view) {
        // This is the only handler that checks currentTab, so with no tab no dialog appears.
        if(currentTab == null) {
            return;
        }

        // 弹出确认对话框, 确认后执行对应按钮事件
        DialogBuilder.Builder builder = new DialogBuilder.Builder((Context) currentTab.getFragment().getActivity());
        builder.title = title;
        builder.message = message;
        builder.positiveText = getString(android.R.string.ok);
        // The original button view is passed through so onConfirmClick can tell delete from cancel
        // by its id.
        builder.positiveListener = (di, p) -> onConfirmClick(view, di, p);
        builder.show();
    }

    /**
     * 弹出确认删除点对话框
     * @param frag Tab面板
     * @param view 视图事件源
     */
    private void confirmDelete(Fragment frag, View view) {
        showConfirmDialog(
            frag.getString(R.string.delete),
            frag.getString(R.string.SureToDelete),
            view
        );
    }

    /**
     * 弹出确认取消点对话框，
     * @param frag Tab面板
     * @param view 视图事件源
     */
    private void confirmCancel(Fragment frag, View view) {
        showConfirmDialog(
            frag.getString(R.string.Cancel),
            frag.getString(R.string.SureToCancel),
            view
        );
    }

    private void onConfirmClick(final View view, DialogInterface di, int p) {
        // A confirmed delete calls the mode's save; a confirmed cancel ends collection the same
        // way as the close button.
        if(view.getId() == R.id.select_del) {
            deleteCurrentPoint(view);
        }
        else if(view.getId() == R.id.select_cancel) {
            cancelCollection(view);
        }
        di.dismiss();
    }

    /**
     * Reattached by cleanUp and removed by onViewClick, so camera-driven points arrive only while
     * no toolbar is shown.
     */
    public GeoPointListener cameraListener = loc -> addPoint(loc);

    /**
     * 监听地图标记移动监听器事件, 定位地图更新标记经纬度
     * @param loc 摄像头浮动坐标
     */
    private void addPoint(GeoPoint loc) {
        if (getCollectionMode() != null) {
            // A null camera point is ignored.
            if(loc != null) {
                Coordinate coordinate = new Coordinate(loc.getLongitude(), loc.getLatitude(), loc.getAltitude());
                getCollectionMode().addPoint(coordinate);
            }
        }
    }

    /**
     * 开启或关闭按定位轨迹添加标绘点
     * @param view 视图事件源
     */
    private void toggleLocus(View view) {

        if(locator == null) {

            // Each fix, delivered at 0 ms and 1 m intervals, becomes a point at its longitude,
            // latitude and altitude.
            locator = new LocationListenerBase() {
                @Override
                public void onLocation(Location loc, boolean isRealtime) {

                    MapApi api = currentTab.getMap();
                    if (getCollectionMode() != null && api != null) {
                        Coordinate coordinate = new Coordinate(loc.getLongitude(), loc.getLatitude(), loc.getAltitude());
                        getCollectionMode().addPoint(coordinate);
                    }
                    if(currentTab == null || currentTab.getFragment() == null ||
                        currentTab.getFragment().getView() == null) {
                        // When the tab view is gone, listening stops but locator stays non-null,
                        // so the next toggle takes the else branch and shows the end message.
                        stop();
                    }
                }
            };

            locator.startWithInterval(mApiImplContext, 0L, 1.0F);
            Toast.makeText(currentTab.getFragment().getContext(),
                currentTab.getFragment().getContext().getString(R.string.collect_shape_start),
                Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(currentTab.getFragment().getContext(),
                currentTab.getFragment().getContext().getString(R.string.collect_shape_end),
                Toast.LENGTH_SHORT).show();
            locator.stop();
            locator = null;
        }
    }

    /**
     * 以地图中心点添加标绘点
     * @param view 视图事件源
     */
    private void addCurrentPoint(View view) {
        // Adds the camera target at the map centre; nothing is added when there is no map.
        MapApi api = currentTab.getMap();
        if (getCollectionMode() != null && api != null) {
            CameraPosition2 position = api.getProjection().getCameraPosition();
            GeoPoint loc = position.getTarget();
            Coordinate coordinate = new Coordinate(loc.getLongitude(), loc.getLatitude(), loc.getAltitude());
            getCollectionMode().addPoint(coordinate);
        }
    }

    /**
     * 删除当前标绘点
     * @param view 视图事件源
     */
    private void deleteCurrentPoint(View view) {
        if (getCollectionMode() != null) {
            getCollectionMode().save(currentTab.getFragment().getActivity());
        }
    }

    /**
     * 标记点操作收尾工作
     */
    private void cleanUp() {
        // Stopping the locator first means no tracked fix can add points after the toolbar is
        // gone.
        if(locator != null) {
            locator.stop();
            locator = null;
        }
        View currentView = currentTab.getFragment().getView();
        View inflatedView = ((View)currentView).findViewById(R.id.map_button_collection_point_line_gon);
        if(inflatedView != null) {
            ((ViewGroup) currentTab.getFragment().getView()).removeView(inflatedView);
        }
        // Restores the camera listener that onViewClick removed.
        currentTab.addLocationListener(cameraListener);
    }


    /**
     * 页面显示时执行事件, 记录当前地图面板
     */
    @Override
    public void onViewShow(MapContainer container, View view) {
        super.onViewShow(container, view);
        currentTab = container;
    }
}
