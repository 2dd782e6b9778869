/*
 * Shows a settings screen listing each overlay in the shared OverlayGroup2 that the OverlayFactory
 * can build a RegionRequest for, and lets the user expand a layer to start or stop offline caching
 * for each patrol region. State is kept in the default SharedPreferences. One global flag allows
 * downloads off Wi‑Fi, and each region has a running status and a percent progress, both keyed by
 * region name. LayerListAdapter builds LayerItems, each holding one RegionRequest and its
 * RegionItems. DownloadClickListener toggles that request for a region, and CacheProgressListener
 * writes progress back to preferences and posts label and button refreshes. onPause detaches
 * listeners, and onResume rebuilds the items and reattaches listeners for regions still marked
 * running.
 */
package com.dranotix.android.patrol;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallatra.patrol.PatrolSyncService;
import com.rallatra.patrol.NetworkChecker;
import com.rallatra.patrol.PatrolManager;
import com.rallatra.patrol.PatrolRegion;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.BaseActivity;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.Overlay;
import com.apps.lifecycle.OverlayFactory;
import com.apps.lifecycle.OverlayGroup2;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.RegionRequest;
import com.apps.lifecycle.SessionFactory;
import com.apps.lifecycle.StringUtils4;
import com.dranotix.view.SlipButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Collection;
import java.util.List;

/**
 * 覆图层参数设置
 */
public class NewMapLayerManagerSetupFragment extends BaseFragment
{
    /**
     * Created with the fragment; its layer list stays empty until onCreateView finds the list view
     * and calls reloadLayers.
     */
    public LayerListAdapter listAdapter = new LayerListAdapter();

    //分区仓库
    public EntityStore<PatrolRegion> mShapeRepository;
    //图层管理
    public OverlayGroup2 layerManager;
    /**
     * Filled lazily by getPreferences; read through that method, because this field may still be
     * null.
     */
    public SharedPreferences preferences;

    public NewMapLayerManagerSetupFragment()
    {
        new Handler();
    }

    /**
     * Caches the default preferences of the API context on first use, so every key below is read
     * from and written to the same store.
     */
    private SharedPreferences getPreferences()
    {
        if (preferences == null)
            preferences = PreferenceManager.getDefaultSharedPreferences(apiImplContext().getContext());
        return preferences;
    }

    /**
     * A missing key reads as 0, which the region labels treat as the not-started state.
     */
    public long getProgress(String key)
    {
        return getPreferences().getLong(key, 0);
    }

    /**
     * The remove and putLong share one editor, so the key ends up holding progress; apply writes
     * asynchronously.
     */
    public void saveProgress(String key, long progress)
    {
        getPreferences().edit().remove(key).putLong(key, progress).apply();
    }

    /**
     * Missing keys read as false, so a region that was never started counts as not running.
     */
    public boolean getState(String key)
    {
        return getPreferences().getBoolean(key, false);
    }

    /**
     * Persists the off-Wi‑Fi download flag. When the flag is switched off, it asks the factory for
     * a RegionRequest for each overlay and disables caching on it. If no factory is registered,
     * every overlay is skipped.
     */
    private void setOfflineDownload(boolean check)
    {
        saveState("layers_offline_flow_download", check);
        if (!check)
        {
            OverlayFactory service = apiImplContext().getApi(OverlayFactory.class);
            Collection<? extends Overlay> layers = layerManager.getOverlays();
            for (Overlay layer : layers)
            {
                if (service == null)
                    continue;
                RegionRequest task = service.createRegion(layer);
                if (task != null)
                {
                    task.setCacheEnabled(false);
                }
            }
        }
    }

    public void saveState(String key, boolean value)
    {
        getPreferences().edit().remove(key).putBoolean(key, value).apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The overlay group and region store are fetched here, so both are null before the first
        // view exists; onResume checks layerManager for that reason.
        View view = inflater.inflate(R.layout.fragment_map_layer_manager_setup, container, false);
        layerManager = apiImplContext().getApi(OverlayGroup2.class);
        mShapeRepository = BaseFragment.repository(apiImplContext(), PatrolRegion.class);
        View offlinebtn = view.findViewById(R.id.layers_offlinebtn);
        // If the layout's offline view is not a SlipButton, no switch is wired and the stored flag
        // is only read by the download listener.
        if (offlinebtn instanceof SlipButton)
        {
            SlipButton btn = (SlipButton) offlinebtn;
            btn.setCheck(getState("layers_offline_flow_download"));
            btn.setOnCheckedChangeListener(v -> setOfflineDownload(v));
        }
        View listView = view.findViewById(R.id.layers_offlinelist);
        if (listView instanceof ListView)
        {
            ListView offlinelist = (ListView) listView;
            listAdapter.setListView(offlinelist);
            offlinelist.setAdapter(listAdapter);
            // reloadLayers runs after setListView so its notifyDataSetChanged is posted to this
            // list; startObserving registers only when no observer is held.
            listAdapter.reloadLayers();
            listAdapter.startObserving();
        }

        view.findViewById(R.id.map_layers_update).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BaseActivity activity = (BaseActivity) getActivity();
                // The activity is null once the fragment is detached, and the tap is then ignored.
                if (activity == null)
                    return;
                if (!new NetworkChecker(activity).isNetworkAvailable())
                {
                    Toast.makeText(activity, R.string.upgrade_webnet, Toast.LENGTH_SHORT).show();
                    return;
                }
                final ApiImplContext context = apiImplContext();
                // The refresh runs on the context's executor; any exception is swallowed and only
                // logged when debug is enabled.
                context.execute(() -> {
                    try
                    {
                        PatrolSyncService.refreshBaseMapLayers(context);
                    } catch (Exception e)
                    {
                        if (context.isDebugEnabled())
                        {
                            context.logError(e.getMessage(), e);
                        }
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Releases the tasks and the observer while paused. onResume rebuilds the items and
        // registers the observer again.
        listAdapter.releaseItems();
        listAdapter.stopObserving();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A null observer means stopObserving ran in onPause. On the first resume after
        // onCreateView the observer is already set, so the items are not built twice.
        if (layerManager != null && listAdapter.layerObserver == null)
        {
            listAdapter.reloadLayers();
            listAdapter.startObserving();
            // A download still running shows its progress again.
            for (LayerItem item : listAdapter.layers)
            {
                for (LayerItem.RegionItem region : item.regions)
                {
                    // A stored running status means caching was left on for this region, so its
                    // listener is registered again on the layer's request.
                    if (getState(StringUtils4.newBuilder("cache_layer_name_status_").append(region.shape.regionName).toString()))
                        item.cacheTask.registerObserver(region.progressListener);
                }
            }
        }
    }

    @Override
    public boolean stash()
    {
        return true;
    }

    @Override
    public boolean cancel() {
        return true;
    }

    @Override
    public boolean apply()
    {
        return true;
    }

    public static OverlayGroup2 getLayerManager(NewMapLayerManagerSetupFragment fragment)
    {
        return fragment.layerManager;
    }

    /**
     * Each row shows an overlay label and a switch; tapping the row toggles an inline list of that
     * layer's regions with progress text and start/stop buttons.
     */
    public class LayerListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return layers.size();
        }

        @Override
        public LayerItem getItem(int position) {
            return layers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layer_set_item, parent, false);
            }
            final LayerItem item = getItem(position);
            final Overlay layer = item.getLayer();
            TextView label = (TextView) convertView.findViewById(R.id.layer_label);
            SlipButton visibility = (SlipButton) convertView.findViewById(R.id.layer_visible);
            final LinearLayout records = (LinearLayout) convertView.findViewById(R.id.region_records);
            // Rows are recycled, so region rows left from a previous item are cleared and
            // collapsed before binding.
            records.removeAllViews();
            records.setVisibility(View.GONE);

            label.setText(layer.getLabel());
            // The switch shows whether the overlay group is empty, and its handler enables or
            // disables the whole group rather than this row's overlay.
            visibility.setCheck(getLayerManager(NewMapLayerManagerSetupFragment.this).isEmpty());
            visibility.setEnabled(true);

            //修改状态
            SlipButton.OnCheckedChangeListener listener = new SlipButton.OnCheckedChangeListener()
            {

                @Override
                public void onCheckedChanged(boolean v)
                {
                    OverlayGroup2 s = getLayerManager(NewMapLayerManagerSetupFragment.this);
                    s.setEnabled(v);
                }
            };
            visibility.setOnCheckedChangeListener(listener);

            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (records.getVisibility() == View.VISIBLE)
                    {
                        //隐藏
                        //清除
                        records.removeAllViews();
                        records.setVisibility(View.GONE);
                    }
                    else
                    {
                        // regions is null after releaseTask, and a row tapped in that state does
                        // not expand.
                        if (LayerItem.getRegions(item) == null)
                            return;

                        //循环所有的
                        for (LayerItem.RegionItem region : (List<LayerItem.RegionItem>) LayerItem.getRegions(item))
                        {
                            //每一行
                            LinearLayout items = new LinearLayout(getContext());
                            items.setOrientation(LinearLayout.HORIZONTAL);
                            items.setGravity(Gravity.CENTER_VERTICAL);

                            String name = region.shape.regionName;
                            //名称
                            TextView newLabel = new TextView(getContext());
                            newLabel.setText(name);
                            newLabel.setGravity(Gravity.CENTER);
                            newLabel.setTextColor(Color.argb(255, 0, 0, 0));
                            items.addView(newLabel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4));

                            //进度显示
                            TextView para = new TextView(getContext());
                            para.setGravity(Gravity.CENTER);
                            // bindLabel and bindButton tag the views with this RegionItem. Later
                            // refreshes reach only views whose tag still points at the item, so
                            // rebuilt rows stop receiving stale updates.
                            region.bindLabel(para);
                            items.addView(para, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

                            //启动和暂停的功能
                            ImageView pause = new ImageView(getContext());
                            // Each button's listener holds its own region but acts on the one
                            // request shared by all regions of the layer.
                            pause.setOnClickListener(new DownloadClickListener(region));
                            LinearLayout.LayoutParams itemlp = new LinearLayout.LayoutParams(100, 100);
                            itemlp.setMarginEnd(100);
                            region.bindButton(pause);
                            items.addView(pause, itemlp);

                            records.addView(items, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        }
                        //显示
                        records.setVisibility(View.VISIBLE);
                    }
                }
            });
            return convertView;
        }

        /**
         * Rebuilt by reloadLayers, which keeps only overlays for which the factory returned a
         * request.
         */
        public final List<LayerItem> layers = new ArrayList<>();
        /**
         * Non-null exactly while registered with the overlay group; onResume uses null as the
         * signal to rebuild.
         */
        public OverlayGroup2.OverlayListener layerObserver = null;
        public ListView listView = null;

        /**
         * Receives overlay changes from the group and ignores them; the list changes only through
         * reloadLayers.
         */
        public void onLayerChanged(Overlay layer)
        {
        }

        public void startObserving()
        {
            if (layerObserver == null)
            {
                // The reference is kept so stopObserving can unregister the same instance.
                layerObserver = this::onLayerChanged;
                getLayerManager(NewMapLayerManagerSetupFragment.this).registerObserver(layerObserver);
            }
        }

        public void setListView(ListView listView)
        {
            this.listView = listView;
        }

        //刷新图层
        public void reloadLayers()
        {
            // Each new LayerItem loads its regions in its constructor, so reloading also reruns
            // the region refresh and store query.
            layers.clear();
            OverlayFactory factory = apiImplContext().getApi(OverlayFactory.class);
            for (Overlay layer :
                    getLayerManager(NewMapLayerManagerSetupFragment.this).getOverlays())
            {
                // Null overlays are skipped. A missing factory or a null request also drops the
                // layer from the list.
                if (layer == null || factory == null)
                    continue;
                RegionRequest task = factory.createRegion(layer);
                if (task != null)
                {
                    LayerItem item = new LayerItem(layer);
                    LayerItem.setCacheTask(item, task);
                    layers.add(item);
                }
            }
            if (listView != null)
            {
                // Posted so the adapter change reaches the list on its own thread.
                listView.post(this::notifyDataSetChanged);
            }
        }

        /**
         * Detaches all observers from each layer's request and drops the region lists; the
         * LayerItems stay until the next reloadLayers.
         */
        public void releaseItems()
        {
            synchronized (layers)
            {
                for (LayerItem layer : layers)
                {
                    layer.releaseTask();
                }
            }
        }

        public void stopObserving()
        {
            if (layerObserver != null)
            {
                getLayerManager(NewMapLayerManagerSetupFragment.this).unregisterObserver(layerObserver);
                layerObserver = null;
            }
        }

    }

    /**
     * Start/stop toggle for one region's caching, driven by the stored running status under that
     * region's name.
     */
    public class DownloadClickListener implements View.OnClickListener
    {

        public LayerItem.RegionItem region;

        public DownloadClickListener(LayerItem.RegionItem region)
        {
            this.region = region;
        }

        @Override
        public void onClick(View v)
        {
            if (region == null)
                return;

            //清除
            long value = getProgress(StringUtils4.newBuilder("cache_layer_name_progress_").append(region.shape.regionName).toString());
            // A finished region at 100 is reset to 0 before the checks below. Pressing it again
            // restarts from the initial state, even if the tap is then rejected.
            if (value == 100)
            {
                saveProgress(StringUtils4.newBuilder("cache_layer_name_progress_").append(region.shape.regionName).toString(), 0);
            }

            //检查网络
            if (!new NetworkChecker(getActivity()).isNetworkAvailable())
            {
                Toast.makeText(getActivity(), R.string.upgrade_webnet, Toast.LENGTH_SHORT).show();
                return;
            }

            // Unless the off-Wi‑Fi flag from the switch is set, downloads require Wi‑Fi.
            if (!getState("layers_offline_flow_download") && !NetworkChecker.isWifiConnected(getActivity()))
            {
                Toast.makeText(getActivity().getApplicationContext(), R.string.layersunwifi, Toast.LENGTH_SHORT).show();
                return;
            }

            //开始下载
            RegionRequest task = region.getCacheTask();
            if (task != null)
            {
                String key = StringUtils4.newBuilder("cache_layer_name_status_").append(region.shape.regionName).toString();
                boolean change = getState(key);     //任务是否正在运行
                // Stopping clears the status, disables caching and removes every observer from the
                // request, which is shared by all regions of the layer.
                if (change)
                {
                    //停止，取消任务，解除绑定
                    saveState(key, false);
                    OverlayFactory factory = apiImplContext().getApi(OverlayFactory.class);
                    task.setCacheEnabled(false);
                    task.unregisterAll();
                }
                else
                {
                    //开始运行，绑定分区
                    saveState(key, true);
                    // Bounds are applied only when exactly four values come back; otherwise the
                    // request keeps its previous bounds.
                    double[] bounds = PatrolManager.getInstance(apiImplContext()).getBounds(region.shape);
                    //需要重新绑定任务
                    if (region.progressListener != null)
                    {
                        // Clearing observers first leaves only this region's listener on the
                        // shared request, so progress updates go to this region's label alone.
                        task.unregisterAll();
                        task.registerObserver(region.progressListener);
                    }

                    if (bounds != null && bounds.length == 4)
                    {
                        task.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
                    }

                    task.setCacheEnabled(true);
                }

                // Posts the button image for the status just saved.
                LayerItem.RegionItem.refreshButton(region);
            }
        }
    }

    /**
     * One overlay with its caching request and the regions offered for it; every RegionItem
     * reaches the same cacheTask through getCacheTask.
     */
    public class LayerItem
    {

        public Overlay getLayer() {
            return layer;
        }

        /**
         * Null before loadRegions and again after releaseTask.
         */
        public List<RegionItem> regions;
        public final Overlay layer;

        public RegionRequest cacheTask;

        public static RegionRequest setCacheTask(LayerItem item, RegionRequest cacheTask) {
            item.cacheTask = cacheTask;
            return cacheTask;
        }

        //加载分区
        public void loadRegions()
        {
            // Runs once per item. It first adds the regions from PatrolManager's refresh, then
            // stored regions whose comments field equals the current user id. Duplicates between
            // the two sources are kept.
            if (regions == null)
            {
                regions = new ArrayList<>();
                List<PatrolRegion> val = PatrolManager.getInstance(apiImplContext()).refreshRegions();
                for (PatrolRegion region :
                        val)
                {
                    RegionItem item = new RegionItem(region);
                    item.progressListener = new CacheProgressListener(item);
                    regions.add(item);
                }

                // mShapeRepository is set in onCreateView; when it is null, only the refreshed
                // regions are listed.
                if (mShapeRepository != null)
                {
                    Query query = apiImplContext().getService(Query.class)
                            .and("comments", Query.Condition.Operator.EQ,
                            SessionFactory.getAuthRequestInfo(apiImplContext()).getUserId().toString());
                    Iterator<PatrolRegion> upRegions =  mShapeRepository.get(query);
                    while (upRegions.hasNext())
                    {
                        PatrolRegion region = upRegions.next();
                        RegionItem item = new RegionItem(region);
                        item.progressListener = new CacheProgressListener(item);
                        regions.add(item);
                    }
                }
            }
        }

        static public List getRegions(LayerItem item)
        {
            return item.regions;
        }

        static public RegionRequest getCacheTask(LayerItem item)
        {
            return item.cacheTask;
        }

        /**
         * Per-region callback on the layer's request; converts raw counts to a percent stored
         * under the region's progress key.
         */
        public class CacheProgressListener implements RegionRequest.RegionCallback
        {
            //捕获变量引用
            public RegionItem region;

            @Override
            public void onStart(long width, long height, RegionRequest request) {

            }

            @Override
            public void onProgress(long newProgress, long old, RegionRequest request) {
                // A zero total would divide by zero, so such updates are dropped.
                if (old == 0)
                {
                    return;
                }
                // Integer percent of done over total: 30 of 120 gives 3000 / 120 = 25.
                newProgress = (newProgress * 100 / old);
                //优化广播的次数，只有数据变化的时候才会更新，时间为2s
                long currentTime = System.currentTimeMillis();
                // Updates within 2000 ms of the last accepted one are ignored. lastUpdate starts
                // at 0, so the first update passes.
                if (Math.abs(currentTime - RegionItem.getLastUpdate(region)) < 2000L)
                {
                    return;
                }
                RegionItem.setLastUpdate(region, currentTime);

                //计算进度
                long oldProgress = getProgress(StringUtils4.newBuilder("cache_layer_name_progress_").append(region.shape.regionName).toString());
                // Only a higher percent is stored and shown, so a repeated 25 changes nothing.
                if (newProgress > oldProgress)
                {
                    saveProgress(StringUtils4.newBuilder("cache_layer_name_progress_").append(region.shape.regionName).toString(), newProgress);
                    RegionItem.refreshLabel(region);
                    RegionItem.refreshButton(region);
                }
            }

            @Override
            public void onSuccess(Object result, RegionRequest request) {

            }

            @Override
            public void onFailure(Object result, Exception e, RegionRequest request) {

            }

            @Override
            public void onFinish(long newProgress, long old, RegionRequest request) {

                // With a nonzero total the final percent is stored even if lower than before. The
                // running status is then cleared whatever the total.
                if (old != 0)
                {
                    newProgress = (newProgress * 100 / old);
                    saveProgress(StringUtils4.newBuilder("cache_layer_name_progress_").append(region.shape.regionName).toString(), newProgress);
                    RegionItem.refreshLabel(region);
                }

                //取消状态
                saveState(StringUtils4.newBuilder("cache_layer_name_status_").append(region.shape.regionName).toString(), false);
                RegionItem.refreshButton(region);
            }

            public CacheProgressListener(RegionItem region){
                this.region = region;
            }

            @Override
            public void onCancel(long newProgress, long old, RegionRequest request) {

            }
        }

        //分区
        public class RegionItem
        {
            /**
             * View last bound for this region; set to null once its tag no longer points here.
             */
            public TextView label = null;

            public ImageView button = null;

            /**
             * Time in ms of the last accepted progress update, used for the 2 s throttle.
             */
            public long lastUpdate;
            public RegionRequest.RegionCallback progressListener = null;
            /**
             * Percent read when the label was bound; postLabelUpdate shows the data-check text
             * while the stored percent still equals it.
             */
            public long progress;
            public final PatrolRegion shape;

            static public long getBoundProgress(RegionItem item)
            {
                return item.progress;
            }

            static public long setLastUpdate(RegionItem item, long time)
            {
                item.lastUpdate = time;
                return time;
            }

            static public long getLastUpdate(RegionItem item)
            {
                return item.lastUpdate;
            }

            private void applyButtonImage()
            {
                // A running region shows the stop image, otherwise the start image.
                if (getState(StringUtils4.newBuilder("cache_layer_name_status_").append(shape.regionName).toString()))
                {
                    //开始状态
                    button.setBackgroundResource(R.drawable.map_area_stop);
                }
                else
                {
                    button.setBackgroundResource(R.drawable.map_area_start);
                }
            }

            private void postButtonUpdate()
            {
                // A recycled row retags the view with another region, so a mismatched tag drops
                // the reference and skips the update.
                if (button == null || button.getTag() != this)
                {
                    button = null;
                    return;
                }
                final RegionItem item = this;
                // Posted to the button's queue so the image change runs on the view's thread.
                button.post(() -> {item.applyButtonImage();});

            }

            static public void refreshButton(RegionItem item)
            {
                item.postButtonUpdate();
            }

            public RegionItem(PatrolRegion region)
            {
                shape = region;
            }

            public RegionRequest getCacheTask()
            {
                return LayerItem.getCacheTask(LayerItem.this);
            }

            private void postLabelUpdate()
            {
                if (label == null || label.getTag() != this)
                {
                    label = null;
                    return;
                }
                label.post(new Runnable()
                {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run()
                    {
                        long value = getProgress(StringUtils4.newBuilder("cache_layer_name_progress_").append(shape.regionName).toString());
                        // 0 and 100 get fixed texts for not started and finished. A value equal to
                        // the bound-time percent shows the data-check string, and any other value
                        // shows text such as "25 %  ".
                        if (value == 0 || value == 100)
                        {
                            label.setText((value == 0) ? "初始化" : "完成");
                        }
                        else
                        {
                            // 进度未变化时显示校验
                            if (getBoundProgress(RegionItem.this) == value)
                            {
                                //校验区间
                                label.setText(R.string.map_layers_datacheck);
                            }
                            else
                                label.setText(value + " %  ");
                        }
                    }
                });
            }

            static public void refreshLabel(RegionItem item)
            {
                item.postLabelUpdate();
            }

            @SuppressLint("SetTextI18n")
            public void bindLabel(TextView label)
            {
                this.label = label;
                label.setTag(this);
                // Reads the stored percent once into progress; 0 and 100 get fixed texts, and 40,
                // for example, shows "40 %  ".
                progress = getProgress(StringUtils4.newBuilder("cache_layer_name_progress_").append(shape.regionName).toString());
                label.setText((progress == 0) ? "初始化" :((progress == 100) ? "完成" : progress + " %  "));
            }

            public void bindButton(ImageView btn)
            {
                button = btn;
                btn.setTag(this);
                // The button starts with the image for the stored status. applyButtonImage updates
                // it again on the next refreshButton.
                applyButtonImage();
            }
        }

        /**
         * Regions are loaded immediately, so constructing an item runs the region refresh and the
         * store query.
         */
        public LayerItem(Overlay layer) {
            this.layer = layer;
            loadRegions();
        }

        public void releaseTask()
        {
            // Does nothing when either field is null, so a second call has no effect. Afterwards
            // the regions must be rebuilt by reloadLayers before the item can expand again.
            if (cacheTask != null && regions != null)
            {
                cacheTask.unregisterAll();
                for (RegionItem item : regions)
                {
                    item.progressListener = null;
                }
                regions = null;
            }
        }
    }

}
