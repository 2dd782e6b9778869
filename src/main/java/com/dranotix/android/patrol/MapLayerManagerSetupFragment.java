/*
 * Shows the map overlays that can be downloaded for offline use, each row with a visibility switch
 * and a start/stop download icon, plus two wifi switches and an update button. onActivityCreated
 * fetches the OverlayGroup, and updateView then binds the switches and fills LayerAdapter through
 * reloadItems. Each LayerItem registers a DownloadObserver on its layer's RegionRequest. That
 * observer writes the percentage into default shared preferences under "cache_layer_name"+name and
 * posts label and icon refreshes to the row's views. Flags "layers_download_"+name,
 * "layers_offline_wifi" and "layers_online_wifi" live in the same preferences. onPause detaches
 * every observer and onResume binds them again.
 */
package com.dranotix.android.patrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallatra.patrol.LayerUpdater;
import com.rallatra.patrol.NetworkHelper;
import com.rallatra.patrol.PatrolManager;
import com.rallatra.patrol.PatrolRegion;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.BaseActivity;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.CustomDialog;
import com.apps.lifecycle.Overlay;
import com.apps.lifecycle.OverlayFactory;
import com.apps.lifecycle.OverlayGroup;
import com.apps.lifecycle.RegionRequest;
import com.dranotix.view.SlipButton;

import java.util.ArrayList;
import java.util.List;

public class MapLayerManagerSetupFragment extends BaseFragment
{
  /**
   * Created with the fragment, but its reloading and observing read layerManager, so they need
   * onActivityCreated to have run first.
   */
  public LayerAdapter adapter = new LayerAdapter();
  
  /**
   * Starts true so that the first row showing a running download triggers one full adapter refresh
   * in postIconRefresh, after which it is set to false.
   */
  public boolean refreshPending = true;
  
  /**
   * Source of the overlays listed and of layer-change events; assigned in onActivityCreated.
   */
  public OverlayGroup layerManager;
  
  /**
   * Backs the offline layer list. The items list is its own lock because reloadItems runs from
   * posted callbacks while getCount, getItem and the lifecycle methods read it.
   */
  public class LayerAdapter extends BaseAdapter
  {
    public final List<LayerItem> items = new ArrayList<>();
    /**
     * Non-null only while registered on layerManager.
     */
    public OverlayGroup.OverlayListener layerObserver = null;
    /**
     * Set in updateView; until then no refresh is posted.
     */
    public ListView listView = null;
    
    /**
     * Rebuilds the list and keeps existing LayerItem objects matched by layer name, so their
     * observers and progress survive. Example: old items [A, B] with overlays [B, C] keeps B, adds
     * a new bound C, and detaches A.
     */
    public void reloadItems()
    {
      synchronized(items)
      {
        final List<LayerItem> olditems = new ArrayList<>(items);
        items.clear();
        OverlayFactory overlayFactory = apiImplContext().getApi(OverlayFactory.class);
        for(Overlay layer : layerManager.getOverlays())
        {
          if(layer == null) continue;
          // only layers that can be downloaded are listed
          if(overlayFactory == null || overlayFactory.createRegion(layer) == null) continue;
          
          // The probe is built with observe false so the lookup registers no callback; equals
          // compares layer names.
          int idx = olditems.indexOf(new LayerItem(layer, false));
          if(idx == -1){
            items.add(new LayerItem(layer, true));
          }else{
            // Removing the match leaves olditems holding only layers that are gone, which the loop
            // below detaches.
            items.add(olditems.remove(idx));
          }
        }
        for (LayerItem layerItem : olditems){
          layerItem.detachObserver();
        }
      }
      // The first call from updateView comes before setListView, so nothing is posted; setAdapter
      // then reads the fresh items.
      if(listView != null) listView.post(LayerAdapter.this::notifyDataSetChanged);
    }
    
    @Override
    public int getCount()
    {
      synchronized(items)
      {
        return items.size();
      }
    }
    
    @Override
    public LayerItem getItem(int position)
    {
      synchronized(items)
      {
        LayerItem item=null;
        try {
          // An out-of-range position is caught and yields null, with the trace printed only in
          // debug mode.
          item = items.get(position);
        }catch (Exception e){
          if(apiImplContext().isDebugEnabled()) e.printStackTrace();
        }
        return item;
      }
    }
    
    @Override
    public long getItemId(int position)
    {
      return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      
      // Rows are recycled, which is why bindIcon and bindLabel tag the views with their item so
      // stale posted refreshes can tell.
      if(convertView == null)
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layer_set_item, parent, false);
      
      TextView layer_label = (TextView) convertView.findViewById(R.id.layer_label);
      TextView layer_progress = (TextView) convertView.findViewById(R.id.layer_progress);
      SlipButton layer_visible = (SlipButton) convertView.findViewById(R.id.layer_visible);
      ImageView layer_downloadIm = (ImageView) convertView.findViewById(R.id.layer_downloadIm);
      
      LayerItem item = getItem(position);
      Overlay layer = item.getLayer();
      layer_label.setText(layer.getLabel());
      
      layer_visible.setCheck(layer.isVisible());
      layer_visible.setEnabled(true);
      // A fresh listener replaces the one left by the row's previous item, so the switch always
      // acts on this row's layer.
      VisibilityListener visibilityListener = new VisibilityListener(layer);
      layer_visible.listenerEnabled = true;
      layer_visible.onCheckedChangeListener = visibilityListener;
      layer_progress.setText("");
      layer_progress.setVisibility(View.INVISIBLE);
      
      // Stays hidden unless bindIcon finds a region for the layer.
      layer_downloadIm.setVisibility(View.INVISIBLE);
      layer_downloadIm.setOnClickListener(new DownloadClickListener(item));
      item.bindIcon(layer_downloadIm);
      item.bindLabel(layer_progress);
      
      return convertView;
    }
    
    
    /**
     * Registers at most one observer; locking the adapter keeps this check-and-set consistent with
     * unregisterLayerObserver.
     */
    private void registerLayerObserver()
    {
      synchronized (this) {
        if (layerObserver == null) {
          layerObserver = LayerAdapter.this::onLayerChanged;
          layerManager.registerObserver(layerObserver);
        }
      }
    }
    
    
    public void observeLayers()
    {
      registerLayerObserver();
    }
    
    public void setListView(ListView listView)
    {
      this.listView = listView;
    }
    
    /**
     * Layer changes are handled on the list view's thread by a full reload; before a list view is
     * set they are ignored.
     */
    public synchronized void onLayerChanged(Overlay layer)
    {
      if(listView != null) listView.post(LayerAdapter.this::reloadItems);
    }
    
    /**
     * Used when a download is started for an item whose callback was detached: it binds a new
     * region callback and makes sure layer changes are observed again.
     */
    public void refreshItem(LayerItem item)
    {
      item.bindLayer();
      observeLayers();
    }
    
    /**
     * Items stay in the list with a null observer, which onResume, refreshItem and
     * DownloadClickListener test to bind again.
     */
    public void releaseAll()
    {
      synchronized(items)
      {
        for(LayerItem item : items)
          item.detachObserver();
      }
      unregisterLayerObserver();
    }
    
    public void unregisterLayerObserver()
    {
      synchronized(this)
      {
        if(layerObserver != null)
        {
          layerManager.unregisterObserver(layerObserver);
          layerObserver = null;
        }
      }
    }
  }
  
  
  /**
   * Applies the row switch directly to the overlay's visibility.
   */
  public static class VisibilityListener implements SlipButton.OnCheckedChangeListener
  {
    public Overlay layer;
    
    public VisibilityListener(Overlay layer)
    {
      this.layer=layer;
    }
    @Override
    public void onCheckedChanged(boolean isChecked)
    {
      layer.setVisible(isChecked);
    }
  }
  
  /**
   * Toggles the offline download of one layer. The flag "layers_download_"+name being true means a
   * download runs, so a click stops it (cache off, callback detached); otherwise a click starts it
   * (bounds set, cache on).
   */
  public class DownloadClickListener implements View.OnClickListener
  {
    public Overlay layer;
    public LayerItem item;
    
    public DownloadClickListener(LayerItem item)
    {
      this.item = item;
      this.layer = item.getLayer();
    }
    @Override
    public void onClick(View v)
    {
      if(item == null || layer == null) return;
      
      SharedPreferences layerPreference = getLayerPreferences();
      // A stored 100 means the last download completed; it is reset to 0 so postIconRefresh does
      // not treat a new download as already done.
      long update = layerPreference.getLong("cache_layer_name" + layer.getName(), 0);
      if(update == 100){
        layerPreference.edit().putLong("cache_layer_name" + layer.getName(),0).apply();
      }
      if(!new NetworkHelper(getActivity()).isConnected()){
        Toast.makeText(getActivity(),R.string.upgrade_webnet,Toast.LENGTH_SHORT).show();
      }else if(NetworkHelper.isWifi(getActivity()) || (!NetworkHelper.isWifi(getActivity()) && getState("layers_offline_wifi"))){
        String state_name = "layers_download_" + layer.getName();
        
        if(getState(state_name))
        {
          v.setBackgroundResource(R.drawable.map_area_start);
          OverlayFactory overlayFactory = apiImplContext().getApi(OverlayFactory.class);
          if(overlayFactory != null)
          {
            RegionRequest region = overlayFactory.createRegion(layer);
            if(region != null) region.setCacheEnabled(false);
          }
          item.detachObserver();
          saveState(false, state_name);
        }
        else
        {
          v.setBackgroundResource(R.drawable.map_area_stop);
          OverlayFactory overlayFactory = apiImplContext().getApi(OverlayFactory.class);
          if(overlayFactory != null)
          {
            RegionRequest download = overlayFactory.createRegion(layer);
            final PatrolManager patrolManager = PatrolManager.getInstance(apiImplContext());
            // Bounds are applied only when exactly four values come back, passed in their returned
            // order; otherwise the region keeps its own.
            final double[] inputbounds = patrolManager.getBounds((PatrolRegion) null);
            if(download != null)
            {
              if(inputbounds != null && inputbounds.length == 4)
                download.setBounds(inputbounds[0], inputbounds[1], inputbounds[2], inputbounds[3]);
              download.setCacheEnabled(true);
            }
          }
          // Only a detached item needs binding again, so that progress reaches this row.
          if(item.observer == null)
          {
            adapter.refreshItem(item);
          }
          saveState(true, state_name);
        }
      }else {
        Toast.makeText(getActivity().getApplicationContext(),R.string.layersunwifi,Toast.LENGTH_SHORT).show();
      }
    }
    
  }
  
  
  /**
   * One row's layer together with its download request, its progress counters and the views it
   * last drew into.
   */
  public class LayerItem {
    public final Overlay layer;
    
    public TextView labelView = null;
    public ImageView iconView = null;
    
    public RegionRequest download;
    /**
     * progress is the last accepted percentage (0–100); lastProgress is the last one saved to
     * preferences.
     */
    public int progress,lastProgress;
    public long totalSize;
    public long downloadedSize = 0;
    public long lastUpdateTime;
    /**
     * Null when detached; several places check this to decide whether to bind again.
     */
    public RegionRequest.RegionCallback observer = null;
    
    /**
     * observe false is used for the lookup probes in reloadItems.
     */
    public LayerItem(Overlay layer, boolean observe) {
      this.layer = layer;
      if(observe){
        bindLayer();
      }
    }
    
    /**
     * Replaces the region request, first clearing every callback on the old one, and registers a
     * DownloadObserver only if none is held. reloadItems creates items only for layers whose
     * region is non-null.
     */
    public synchronized void bindLayer(){
      OverlayFactory overlayFactory = apiImplContext().getApi(OverlayFactory.class);
      if(overlayFactory != null){
        if(download != null){
          download.unregisterAll();
          download = overlayFactory.createRegion(layer);
        }
        else {
          download = overlayFactory.createRegion(layer);
        }
        if(observer == null){
          observer = new DownloadObserver();
          download.registerObserver(observer);
        }
      }
    }
    
    /**
     * Tags the view with this item so queued refreshes can detect that the row was recycled.
     */
    public void bindIcon(ImageView tv){
      iconView = tv;
      synchronized(tv)
      {
        tv.setTag(LayerItem.this);
      }
      OverlayFactory overlayFactory = apiImplContext().getApi(OverlayFactory.class);
      if(overlayFactory != null){
        RegionRequest region = overlayFactory.createRegion(layer);
        if(region != null){
          iconView.setVisibility(View.VISIBLE);
          postIconRefresh();
        }
      }
    }
    
    public void bindLabel(TextView tv){
      labelView = tv;
      synchronized(tv)
      {
        tv.setTag(LayerItem.this);
        tv.setText("");
      }
      OverlayFactory overlayFactory = apiImplContext().getApi(OverlayFactory.class);
      if(overlayFactory != null){
        RegionRequest region = overlayFactory.createRegion(layer);
        if(region != null){
          tv.setVisibility(View.VISIBLE);
          postLabelRefresh();
        }
      }
    }
    
    public Overlay getLayer(){
      return layer;
    }
    
    /**
     * Clearing observer lets bindLayer register a new one later; nothing happens if no
     * OverlayFactory is available.
     */
    public synchronized void detachObserver(){
      OverlayFactory overlayFactory = apiImplContext().getApi(OverlayFactory.class);
      if(overlayFactory != null){
        if(download != null && observer != null){
          download.unregisterObserver(observer);
          observer = null;
        }
      }
    }
    
    /**
     * Two items are equal when they are of the same class and have the same non-null layer name;
     * reloadItems relies on this through indexOf.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null) return false;
      Class objClass = o.getClass();
      if (LayerItem.class != objClass) return false;
      LayerItem item = (LayerItem) o;
      if(layer == null || item.layer == null) return false;
      if(layer.getName() != null) return layer.getName().equals(item.layer.getName());
      return false;
    }
    
    /**
     * Posts one of three icon states: done (progress or stored value is 100) shows start, clears
     * the download flag and turns caching off; running with bytes received shows stop; anything
     * else shows start.
     */
    private void postIconRefresh()
    {
      if(iconView == null) return;
      // the view has been recycled for another item
      if(iconView.getTag() != LayerItem.this)
      {
        iconView = null;
        return;
      }
      iconView.post(new Runnable() {
        final LayerItem item = LayerItem.this;
        final ImageView tv = iconView;
        @Override
        public void run() {
          synchronized(tv)
          {
            // Checked again because the view may have been rebound between post and run.
            if (tv.getTag() != item) return;
            SharedPreferences layerPreference = getLayerPreferences();
            
            if (progress == 100 || layerPreference.getLong("cache_layer_name" + layer.getName(), 0) == 100){
              tv.setBackgroundResource(R.drawable.map_area_start);
              saveState(false, "layers_download_" + layer.getName());
              OverlayFactory overlayFactory = apiImplContext().getApi(OverlayFactory.class);
              if(overlayFactory != null){
                RegionRequest region = overlayFactory.createRegion(layer);
                if(region != null){
                  region.setCacheEnabled(false);
                }
              }
              
            }else if(getState("layers_download_" + layer.getName()) && downloadedSize !=0){
              tv.setBackgroundResource(R.drawable.map_area_stop);
              // Refreshes the whole list once, the first time any running download is drawn.
              if(isRefreshPending(MapLayerManagerSetupFragment.this)){
                adapter.notifyDataSetChanged();
                setRefreshPending(MapLayerManagerSetupFragment.this, false);
              }
              
            }else {
              tv.setBackgroundResource(R.drawable.map_area_start);
            }
          }
        }
      });
      
    }
    
    /**
     * The local totalSize is the stored percentage, not a byte count. Example: stored 40 and
     * progress 0 shows "40%  "; stored 40 and progress 10 shows the data-check text; progress 50
     * shows "50%  ".
     */
    private void postLabelRefresh()
    {
      if(labelView == null) return;
      // the view has been recycled for another item
      if(labelView.getTag() != LayerItem.this)
      {
        labelView = null;
        return;
      }
      
      labelView.post(new Runnable() {
        final LayerItem item = LayerItem.this;
        final TextView tv = labelView;
        @SuppressLint("SetTextI18n")
        @Override
        public void run()
        {
          synchronized(tv)
          {
            long totalSize = getLayerPreferences().getLong("cache_layer_name"+layer.getName(), 0);
            if(progress == 0){
              tv.setText(totalSize+"%  ");
            } else if(totalSize != 0 && totalSize != 100 && progress < totalSize){
              tv.setText(R.string.map_layers_datacheck);
            } else {
              tv.setText(progress+"%  ");
            }
          }
        }
      });
    }
    
    /**
     * Turns region download callbacks into saved percentages and row refreshes; only progress and
     * cancel act.
     */
    public class DownloadObserver implements RegionRequest.RegionCallback{
      @Override
      public void onProgress(long downloaded, long total, RegionRequest region) {
        final LayerItem item = LayerItem.this;
        downloadedSize = downloaded;
        totalSize = total;
        // A zero total would divide by zero below, so only the raw sizes are kept.
        if(total == 0) return;
        // Computed in long before narrowing; for example, 512 of 2048 bytes gives 25.
        final int tprogress = (int)(downloaded * 100L / total);
        long now = System.currentTimeMillis();
        // throttle updates to one every two seconds unless the percentage changed
        if(Math.abs(now-lastUpdateTime) < 2000 && (tprogress == progress)) return;
        // Progress has already passed the throttle here, so the timestamp and percentage are taken
        // as current.
        lastUpdateTime = now;
        progress = tprogress;
        if(lastProgress != progress){
          long update = getLayerPreferences().getLong("cache_layer_name"+item.getLayer().getName(), 0);
          // The saved value never drops: with 60 stored from an earlier run, a new 30 is neither
          // saved nor shown.
          if(progress > update){
            getLayerPreferences().edit().remove("cache_layer_name"+item.getLayer().getName()).putLong("cache_layer_name"+item.getLayer().getName(), progress).apply();
            item.postLabelRefresh();
            item.postIconRefresh();
            lastProgress = progress;
          }
        }
      }
      
      @Override
      public void onFailure(Object descriptor, Exception error, RegionRequest region) {
      }
      
      @Override
      public void onSuccess(Object descriptor, RegionRequest region) {
      }
      
      @Override
      public void onStart(long downloaded, long total, RegionRequest region) {
      }
      
      /**
       * Saves the current percentage, detaches every item and the layer observer, clears this
       * layer's download flag and redraws the row.
       */
      @Override
      public void onCancel(long downloaded, long total, RegionRequest region) {
        final LayerItem item = LayerItem.this;
        getLayerPreferences().edit().remove("cache_layer_name"+item.getLayer().getName()).putLong("cache_layer_name"+item.getLayer().getName(), item.progress).apply();
        adapter.releaseAll();
        saveState(false, "layers_download_" + item.getLayer().getName());
        item.postLabelRefresh();
        item.postIconRefresh();
      }
      
      @Override
      public void onFinish(long downloaded, long total, RegionRequest region) {
      }
    }
  }
  
  /**
   * Asks for confirmation and, on OK, resets the layer's stored percentage to 0; cancel only
   * dismisses.
   */
  public void showDialog(Overlay layer, ImageView imageView, LayerItem item){
    DialogInterface.OnClickListener onDismiss;
    CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(getActivity());
    builder.title = getString(R.string.MessageTips);
    builder.message = getString(R.string.redownload);
    DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
        SharedPreferences layerPreference = getLayerPreferences();
        SharedPreferences.Editor editor = layerPreference.edit();
        String key = "cache_layer_name" + layer.getName();
        editor.remove(key).putLong(key, 0).apply();
      }
    };
    String sure = getString(R.string.Sure);
    builder.positiveText = sure;
    builder.positiveListener = ok;
    builder.negativeText = getString(R.string.Cancel);
    onDismiss = new DismissListener();
    builder.negativeListener = (onDismiss);
    
    builder.create().show();
  }
  
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View root = inflater.inflate(R.layout.fragment_map_layer_manager_setup, container, false);
    
    // The update button runs LayerUpdater off the click.
    root.findViewById(R.id.map_layers_update).setOnClickListener(this::onUpdateClicked);
    
    return root;
  }
  
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // Must be set before updateView, which reloads the items from it.
    layerManager = apiImplContext().getApi(OverlayGroup.class);
    updateView();
  }
  
  
  /**
   * Runs the update on the api's executor when connected; errors are logged only in debug mode.
   */
  private void onUpdateClicked(View v)
  {
    
    final BaseActivity activity = getActivity();
    if(activity == null) return;
    if(!new NetworkHelper(activity).isConnected()){
      Toast.makeText(activity,R.string.upgrade_webnet,Toast.LENGTH_SHORT).show();
    } else {
      final ApiImplContext api = apiImplContext();
      api.execute(() -> {
        try
        {
          LayerUpdater.update(api);
        }
        catch(Exception e)
        {
          if (api.isDebugEnabled()) api.logError(e.getMessage(), e);
        }
      });
    }
    
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // Observers detached in onPause are bound again here.
    synchronized(adapter.items)
    {
      // Binding again also replaces each item's region request.
      for(LayerItem item : adapter.items)
        if(item.observer == null) item.bindLayer();
    }
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    // releaseAll already unregisters the layer observer, so the next call finds it null and does
    // nothing.
    adapter.releaseAll();
    adapter.unregisterLayerObserver();
  }
  
  
  /**
   * A missing key reads as false.
   */
  public boolean getState(String name)
  {
    return getState(apiImplContext().getContext(), name);
  }
  
  public boolean getState(Context context, String name){
    return getLayerPreferences(context).getBoolean(name, false);
  }
  public void saveState(boolean state, String name)
  {
    saveState(apiImplContext().getContext(), state,name);
  }
  
  public void saveState(Context context, boolean state, String name)
  {
    SharedPreferences layerPreference = getLayerPreferences(context);
  	layerPreference.edit().remove(name).putBoolean(name, state).apply();
  }
  
  /**
   * Needs the root view from onCreateView; the assert only checks this when assertions are
   * enabled.
   */
  public void updateView()
  {
    View root = getView();
    assert root != null;
    
    View downloadonline = root.findViewById(R.id.layers_onlinebtn);
    if(downloadonline instanceof SlipButton)
    {
      SlipButton button = (SlipButton) downloadonline;
      button.setCheck(getState("layers_online_wifi"));
      button.setOnCheckedChangeListener(this::saveOnlineWifi);
    }
    
    View downloadoffline = root.findViewById(R.id.layers_offlinebtn);
    if(downloadoffline instanceof SlipButton)
    {
      SlipButton button = (SlipButton) downloadoffline;
      button.setCheck(getState("layers_offline_wifi"));
      button.setOnCheckedChangeListener(this::onOfflineWifiChanged);
    }
    
    View offlinelist = root.findViewById(R.id.layers_offlinelist);
    if(offlinelist instanceof ListView)
    {
      ListView list = (ListView) offlinelist;
      // Reloaded before the list view is set, so no notify is posted; setAdapter reads the new
      // items.
      adapter.reloadItems();
      adapter.setListView(list);
      list.setAdapter(adapter);
    }
  }
  
  /**
   * Changes are written as they happen, so apply, stash and cancel have nothing left to do.
   */
  @Override
  public boolean apply()
  {
    return true;
  }
  
  @Override
  public boolean stash()
  {
    return true;
  }
  
  @Override
  public boolean cancel()
  {
    return true;
  }
  
  /**
   * Turning the switch off while not on wifi disables caching for every overlay with a region and
   * detaches all observers; repeated releaseAll calls change nothing once observers are null.
   */
  private void onOfflineWifiChanged(boolean state)
  {
    saveState(state,"layers_offline_wifi");
    if(!state){
      BaseActivity activity = getActivity();
      // downloads without wifi are no longer allowed: stop them
      if (!NetworkHelper.isWifi(activity)){
        OverlayFactory overlayFactory = apiImplContext().getApi(OverlayFactory.class);
        for(Overlay layer : layerManager.getOverlays())
        {
          if (overlayFactory != null) {
            RegionRequest region = overlayFactory.createRegion(layer);
            if (region != null) region.setCacheEnabled(false);
          }
          adapter.releaseAll();
        }
      }
    }
    
  }
  
  private void saveOnlineWifi(boolean state)
  {
    saveState(state,"layers_online_wifi");
  }
  
  public static SharedPreferences getLayerPreferences(MapLayerManagerSetupFragment fragment) {
    return fragment.getLayerPreferences();
  }
  
  private SharedPreferences getLayerPreferences(){
    return getLayerPreferences(apiImplContext().getContext());
  }
  /**
   * Every key here lives in the context's default shared preferences.
   */
  private SharedPreferences getLayerPreferences(Context context){
    return PreferenceManager.getDefaultSharedPreferences(context);
  }
  
  public static OverlayGroup getLayerManager(MapLayerManagerSetupFragment fragment) {
    return fragment.layerManager;
  }
  
  public static LayerAdapter getAdapter(MapLayerManagerSetupFragment fragment) {
    return fragment.adapter;
  }
  
  public static boolean setRefreshPending(MapLayerManagerSetupFragment fragment, boolean pending) {
    return fragment.refreshPending = pending;
  }
  
  public static boolean isRefreshPending(MapLayerManagerSetupFragment fragment) {
    return fragment.refreshPending;
  }
}
