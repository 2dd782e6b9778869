/*
 * Lists the map's WMS overlay layers and shapefile layers in two list views, under a header row
 * for the base layer, and lets the user select, reorder, hide, delete and edit them. WMS layers
 * are read from an entity store, filtered by the current user and sorted by zindex; shapefile
 * layers come from the LayerManager behind the ResourceRegistry API. Tapping a row fills the
 * selected lists and the order maps, which the move and delete actions then read. When the view is
 * destroyed, each WMS layer's list position is written back as its zindex, so the next query
 * returns the same order.
 */
package com.dranotix.android.gis;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatec.aars.gis.LayerManager;
import com.eldatec.aars.gis.WmsOverLayer;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.BaseActivity;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.OverlayGroup2;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.OverlayFactory;
import com.apps.lifecycle.PointStyleEditorFragment;
import com.apps.lifecycle.PolygonStyleEditorFragment;
import com.apps.lifecycle.PolylineStyleEditorFragment;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.ResourceBinder;
import com.apps.lifecycle.ResourceRegistry;
import com.apps.lifecycle.ResourceSet;
import com.apps.lifecycle.SessionFactory;
import com.apps.lifecycle.ShpFile;
import com.apps.lifecycle.ShpFileStyle;
import com.apps.lifecycle.TrackRecordStore;
import com.dranotix.view.AppActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import org.sqlite.database.SQLException;

public class LayerManagerFragment extends BaseFragment implements FragmentHost.BackPressListener {

    /**
     * Entity stores that the repository getters below create on first use and cache here; each
     * stays null until its getter is first called.
     */
    public EntityStore<ShpFile> shpFileRepository;
    public EntityStore<ShpFileStyle> shpFileStyleRepository;
    public EntityStore<WmsOverLayer> wmsOverlayerRepository;

    /**
     * Both adapters read straight from the layer lists below, so any change to those lists must be
     * followed by notifyDataSetChanged on the matching adapter.
     */
    public final WmsLayerAdapter wmsAdapter = new WmsLayerAdapter();
    public final ShpLayerAdapter shpAdapter = new ShpLayerAdapter();

    /**
     * Maps each selected layer to its index in its list, recorded when its row is tapped and
     * removed when it is deselected; moveUp and moveDown remove the layer at that index and then
     * store its new index.
     */
    public final Map<ShpFile, Integer> shpOrder = new HashMap<>();
    public final Map<WmsOverLayer, Integer> wmsOrder = new HashMap<>();
    /**
     * Row data for the two lists in display order; saveWmsOrder turns the WMS order into zindex
     * values.
     */
    public final List<WmsOverLayer> wmsLayers = new Vector<>();
    /**
     * Layers the user has ticked; the move actions act only when at most one layer is selected
     * across both lists.
     */
    public final List<WmsOverLayer> selectedWmsLayers = new Vector<>();
    public final List<ShpFile> shpLayers = new Vector<>();
    public final List<ShpFile> selectedShpLayers = new Vector<>();

    /**
     * The fragment gets an empty argument bundle, so getArguments returns a bundle even though no
     * arguments are set.
     */
    public static LayerManagerFragment newInstance() {
        LayerManagerFragment fragment = new LayerManagerFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Asks whether to add a shapefile or a WMS layer: the positive button leads to onAddShpLayer
     * and the negative one to onAddWmsLayer.
     */
    private void showAddLayerDialog(View view) {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(getContext());
        builder.title = "添加图层";
        builder.message = "请选择添加SHP或WMS图层";
        builder.positiveText = "SHP图层";
        builder.positiveListener = (dialog, which) -> onAddShpLayer(dialog, which);
        builder.negativeText = "WMS图层";
        builder.negativeListener = (dialog, which) -> onAddWmsLayer(dialog, which);
        builder.create().show();
    }

    /**
     * Opens the WMS layer editor with no ID argument, unlike the per-row button, which passes the
     * layer's id, then closes the dialog.
     */
    private void onAddWmsLayer(DialogInterface dialog, int which) {
        loadFragment(new WMSoverlayMessagerFragment(), true);
        dialog.dismiss();
    }

    /**
     * Binds the resource binder registered under the name "ShapeFile" to the activity and registry
     * only when the activity is attached and both APIs resolve; the dialog is dismissed in every
     * case.
     */
    private void onAddShpLayer(DialogInterface dialog, int which) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            ApiImplContext ac = apiImplContext();
            ResourceRegistry registry = ac.getApi(ResourceRegistry.class);
            ResourceBinder binder = ac.getApiByName("ShapeFile", ResourceBinder.class);
            if (registry != null && binder != null) {
                binder.bind(activity, registry);
            }
        }
        dialog.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_layer_manager, container, false);
    }

    /**
     * Wires the view once it and any saved state are restored: the action bar handlers, the two
     * list adapters, the header row and a fresh WMS query.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        View view = getView();
        assert (view != null);
        AppActionBar appActionBar = (AppActionBar) view.findViewById(R.id.action_bar);
        appActionBar.D(R.string.layer_manager_add, this::showAddLayerDialog);
        appActionBar.C(R.string.layer_manager_move_up, this::moveUp);
        appActionBar.B(R.string.layer_manager_move_down, this::moveDown);
        appActionBar.A(R.string.layer_manager_del, this::deleteSelectedShpLayers);
        // Each list id is checked to be a ListView before an adapter is set, so a layout where the
        // id is missing or has another type leaves that list unbound instead of failing on a cast.
        View v = view.findViewById(R.id.layer_manager_layers_shp);
        if (v instanceof ListView) {
            ((ListView) v).setAdapter(shpAdapter);
        }
        v = view.findViewById(R.id.layer_manager_layers_wms);
        if (v instanceof ListView) {
            ((ListView) v).setAdapter(wmsAdapter);
        }
        initHeaderRow(view);
        // The order saved in onDestroyView comes back here, because the query sorts by zindex.
        refreshWmsList();
    }

    /**
     * Builds the base-layer header row in code: a check box that cannot be clicked, an icon, a
     * name label and a "..." button that opens BaseoverlayMessagerFragment.
     */
    private void initHeaderRow(View view) {
        LinearLayout headerRow = (LinearLayout) view.findViewById(R.id.base_layout);
        headerRow.setGravity(Gravity.CENTER_VERTICAL);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);

        CheckBox checkBox = new CheckBox(view.getContext());
        checkBox.setClickable(false);
        headerRow.addView(checkBox, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView icon = new ImageView(view.getContext());
        icon.setImageResource(R.drawable.base_overlayer_icon);
        headerRow.addView(icon, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        String baseLayerName = "";
        TextView label = new TextView(view.getContext());
        // Track labels 0, 1 and 2 pick one of three fixed base-layer names; any other value, or a
        // missing TrackRecordStore API, leaves the label blank.
        TrackRecordStore trackRecordStore = apiImplContext().getApi(TrackRecordStore.class);
        if (trackRecordStore != null) {
            int trackLabel = trackRecordStore.getTrackLabel(apiImplContext());
            switch (trackLabel) {
                case 0:
                    baseLayerName = "天地图影像图";
                    break;
                case 1:
                    baseLayerName = "天地图矢量图";
                    break;
                case 2:
                    baseLayerName = "谷歌影像图";
                    break;
                default:
                    baseLayerName = "";
            }
        }
        label.setText(baseLayerName);
        // Zero width with weight 1 lets the label take all the space left over by the wrap-content
        // views around it.
        headerRow.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));


        Button mbasebutton = new Button(view.getContext());
        mbasebutton.setText("...");
        mbasebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new BaseoverlayMessagerFragment();
                LayerManagerFragment.openBaseOverlayMessager(LayerManagerFragment.this, fragment, true);
            }
        });
        headerRow.addView(mbasebutton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerRow.requestLayout();
    }

    /**
     * Static helper that passes the given fragment and flag to loadFragment on the given
     * LayerManagerFragment.
     */
    public static void openBaseOverlayMessager(LayerManagerFragment fragment, Fragment sOverlayMessagerFragment, boolean clearBackStack) {
        fragment.loadFragment(sOverlayMessagerFragment, clearBackStack);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The layer lists are fields rather than views, so they are still intact here and their
        // order can be saved after the view is gone.
        saveWmsOrder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns false in every case, so this fragment does not consume back presses.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shapefile rows are replaced with the LayerManager's current layers only when the
        // ResourceRegistry API is a LayerManager; otherwise the list keeps what it held before.
        ResourceRegistry registry = apiImplContext().getApi(ResourceRegistry.class);
        if (registry instanceof LayerManager) {
            shpLayers.clear();
            LayerManager lm = (LayerManager) registry;
            shpLayers.addAll(lm.getLayers());
            shpAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // resetBaseLayer is handed to the context's execute rather than called directly here.
        apiImplContext().execute(this::resetBaseLayer);
    }

    private void resetBaseLayer() {
        // Calls addOverlay with null on the OverlayGroup2 API if one is registered, and does
        // nothing otherwise.
        OverlayGroup2 baseLayer = apiImplContext().getApi(OverlayGroup2.class);
        if (baseLayer != null) {
            Log.e("NewMapLayerManager","baselayer >  发出");
            baseLayer.addOverlay(null);
        }
    }


    /**
     * 重设图层顺序
     */
    public void saveWmsOrder() {
        // Uses the list index as the zindex, so [X, Y, Z] gives X 0, Y 1 and Z 2; queryWmsLayers
        // sorts on zindex ascending, so the next load rebuilds this order.
        for (int i = 0; i < wmsLayers.size(); i++) {
            WmsOverLayer layer = wmsLayers.get(i);
            layer.setZindex(i);
            saveLayerState(layer);
        }
    }

    /**
     * 保存WMS图层的Z-index
     *
     * @param layer 图层
     */
    public void saveLayerState(WmsOverLayer layer) {
        // A layer with no id has no stored row to update, so it is skipped; otherwise only the
        // visit and zindex fields are written.
        if (layer.id == null) {
            return;
        }
        EntityStore store = repository(apiImplContext(), WmsOverLayer.class);
        try {
            store.update(layer, "visit", "zindex");
        } catch (SQLException e) {
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(e);
            }
        }
    }

    /**
     * Replaces the WMS rows with a fresh query and redraws the list.
     */
    private void refreshWmsList() {
        wmsLayers.clear();
        wmsLayers.addAll(queryWmsLayers());
        wmsAdapter.notifyDataSetChanged();
    }
    /**
     * Returns the current owner's WMS layers, sorted by ascending zindex.
     */
    public List<WmsOverLayer> queryWmsLayers(){
        Log.e("LayerManagerFragment","queryWMSDB");
        List<WmsOverLayer> layers = new ArrayList<>();
        AuthRequestInfo user = SessionFactory.getAuthRequestInfo(apiImplContext());
        String owner;
        // The owner key is the signed-in user's id as a string; with no session info or a null id
        // it falls back to "visitor", so all such sessions query the same owner value.
        if (user != null) {
            UUID userId = user.getUserId();
            owner = userId != null ? userId.toString() : "visitor";
        } else {
            owner = "visitor";
        }
        Query query = apiImplContext().getService(Query.class);
        query.and("user", Query.Condition.Operator.EQ, owner);
        query.orderBy("zindex", Query.Order.Direction.ASC);
        // The store hands back a raw Iterator, so each element is cast to WmsOverLayer.
        Iterator iterator = repositoryWMSMapOverLayer().get(query);
        while (iterator.hasNext()) {
            layers.add((WmsOverLayer) iterator.next());
        }
        return layers;
    }

    /**
     * Lazy getters: each creates its store on the first call and returns the cached store
     * afterwards.
     */
    public EntityStore<WmsOverLayer> repositoryWMSMapOverLayer() {
        if (wmsOverlayerRepository == null) {
            wmsOverlayerRepository = repository(apiImplContext(), WmsOverLayer.class);
        }
        return wmsOverlayerRepository;
    }

    public EntityStore<ShpFile> repositoryShpFile() {
        if (shpFileRepository == null) {
            shpFileRepository = repository(apiImplContext(), ShpFile.class);
        }
        return shpFileRepository;
    }

    public EntityStore<ShpFileStyle> repositoryShpFileStyle() {
        if (shpFileStyleRepository == null) {
            shpFileStyleRepository = repository(apiImplContext(), ShpFileStyle.class);
        }
        return shpFileStyleRepository;
    }

    /**
     * 上移图层
     */
    private void moveUp(View view) {
        // Moves the single selected layer one place up in its own list. If more than one layer is
        // selected across both lists, it shows a toast asking for a single layer and stops; if
        // none is selected, it does nothing.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            int i = selectedShpLayers.size() + selectedWmsLayers.size();
            if (i > 1) {
                Toast.makeText(activity, "请选择单个图层", Toast.LENGTH_SHORT).show();
                return;
            }
            // The loop runs at most once: the list holds one entry, and break ends the loop after
            // the first non-null entry with a known index. Example: rows [A, B, C] with B selected
            // at index 1 become [B, A, C], and B's stored index becomes 0; at index 0 nothing
            // moves.
            if (selectedShpLayers.size() == 1) {
                for (int sil = 0; sil < selectedShpLayers.size(); ++sil) {
                    ShpFile layer = selectedShpLayers.get(sil);
                    if (layer == null) {
                        continue;
                    }
                    Integer targetPos = shpOrder.get(layer);
                    if (targetPos == null) {
                        continue;
                    }
                    if (targetPos > 0) {
                        // intValue selects remove(int), which removes by position; passing the
                        // Integer itself would call remove(Object) instead.
                        shpLayers.remove(targetPos.intValue());
                        shpLayers.add(targetPos - 1, layer);
                        shpOrder.put(layer, targetPos - 1);
                        shpAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
            // Same steps for WMS rows; only one of the two blocks can act, because at most one
            // layer is selected in total.
            if (selectedWmsLayers.size() == 1) {
                for (int sil = 0; sil < selectedWmsLayers.size(); ++sil) {
                    WmsOverLayer layer = selectedWmsLayers.get(sil);
                    if (layer == null) {
                        continue;
                    }
                    Integer targetPos = wmsOrder.get(layer);
                    if (targetPos == null) {
                        continue;
                    }
                    if (targetPos > 0) {
                        wmsLayers.remove(targetPos.intValue());
                        wmsLayers.add(targetPos - 1, layer);
                        wmsOrder.put(layer, targetPos - 1);
                        wmsAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    /**
     * 下移图层
     */
    private void moveDown(View view) {
        // Mirror of moveUp that moves the one selected layer one place down; its toast text comes
        // from a string resource instead of a literal.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            int i = selectedShpLayers.size() + selectedWmsLayers.size();
            if (i > 1) {
                Toast.makeText(activity, getString(R.string.select_one_layer), Toast.LENGTH_SHORT).show();
                return;
            }
            if (selectedShpLayers.size() == 1) {
                for (int sil = 0; sil < selectedShpLayers.size(); ++sil) {
                    ShpFile layer = selectedShpLayers.get(sil);
                    if (layer == null) {
                        continue;
                    }
                    Integer targetPos = shpOrder.get(layer);
                    if (targetPos == null) {
                        continue;
                    }
                    // The last row cannot move down. Example: [A, B, C] with B at index 1 becomes
                    // [A, C, B], and B's index becomes 2; with C at index 2 the check fails and
                    // nothing moves.
                    if (targetPos < shpLayers.size() - 1) {
                        shpLayers.remove(targetPos.intValue());
                        shpLayers.add(targetPos + 1, layer);
                        shpOrder.put(layer, targetPos + 1);
                        shpAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
            if (selectedWmsLayers.size() == 1) {
                for (int sil = 0; sil < selectedWmsLayers.size(); ++sil) {
                    WmsOverLayer layer = selectedWmsLayers.get(sil);
                    if (layer == null) {
                        continue;
                    }
                    Integer targetPos = wmsOrder.get(layer);
                    if (targetPos == null) {
                        continue;
                    }
                    if (targetPos < wmsLayers.size() - 1) {
                        wmsLayers.remove(targetPos.intValue());
                        wmsLayers.add(targetPos + 1, layer);
                        wmsOrder.put(layer, targetPos + 1);
                        wmsAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }

        }
    }

    private void deleteSelectedShpLayers(View view) {
        // Deletes only shapefile layers; selected WMS layers are left alone. For each selected
        // file it looks up the ResourceSet by the file's path in the LayerManager and passes it to
        // register, then drops the files from the list and clears the selection. If the registry
        // is not a LayerManager, nothing changes and the selection stays.
        if (selectedShpLayers.size() > 0) {
            ResourceRegistry registry = apiImplContext().getApi(ResourceRegistry.class);
            if (registry instanceof LayerManager) {
                LayerManager lm = (LayerManager) registry;
                for (ShpFile shp : selectedShpLayers) {
                    ResourceSet rs = lm.get(shp.getPath());
                    lm.register(rs);
                }
                shpLayers.removeAll(selectedShpLayers);
                selectedShpLayers.clear();
                shpAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds WMS rows by hand from a LinearLayout and keeps the child views in a ViewHolder stored
     * as the row's tag, so a recycled row is rebound without rebuilding it.
     */
    public class WmsLayerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return wmsLayers.size();
        }

        @Override
        public Object getItem(int position) {
            return (WmsOverLayer) wmsLayers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so a layer's id changes when it is moved.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final WmsOverLayer item = wmsLayers.get(position);
            Context context = parent.getContext();
            if (item == null) {
                return null;
            }
            ViewHolder<WmsOverLayer> holder;
            View view;
            // A recycled row keeps the listeners attached when it was built; they read holder.item
            // rather than a captured item, and holder.item is reset on every bind, so they act on
            // the row's current layer.
            if (convertView != null) {
                view = convertView;
                //noinspection unchecked
                holder = (ViewHolder<WmsOverLayer>) view.getTag();
            } else {
                holder = new ViewHolder<>();
                holder.container = new LinearLayout(context);
                holder.container.setGravity(Gravity.CENTER_VERTICAL);
                holder.container.setOrientation(LinearLayout.HORIZONTAL);
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row toggles selection and records or drops the layer's
                        // current index in wmsOrder for the move actions.
                        if (selectedWmsLayers.contains(holder.item)) {
                            selectedWmsLayers.remove(holder.item);
                            wmsOrder.remove(holder.item);
                            holder.checkBox.setChecked(false);
                        } else {
                            selectedWmsLayers.add(holder.item);
                            wmsOrder.put(holder.item, wmsLayers.indexOf(holder.item));
                            holder.checkBox.setChecked(true);
                        }

                    }
                });

                holder.checkBox = new CheckBox(context);
                holder.checkBox.setClickable(false);
                holder.container.addView(holder.checkBox, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                holder.icon = new ImageView(context);
                holder.container.addView(holder.icon, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                holder.label = new TextView(context);
                holder.container.addView(holder.label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

                final ImageView iVis = new ImageView(context);
                holder.visIcon = iVis;
                // Flips the visible flag on the in-memory layer and swaps the eye icon to match;
                // this listener writes nothing to the store.
                iVis.setOnClickListener(v -> {
                    holder.item.setVisible(!holder.item.getVisible());
                    iVis.setBackgroundResource(holder.item.getVisible() ? R.drawable.can_see : R.drawable.no_see);
                });
                holder.container.addView(iVis, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                ImageView iLoad = new ImageView(context);
                iLoad.setBackgroundResource(R.drawable.run_load);
                // Shows a short "downloading" toast when the load icon is tapped.
                iLoad.setOnClickListener(v -> showDownloadToast(context, v));
                holder.container.addView(iLoad, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                Button button = new Button(context);
                button.setText("...");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment mwmsoverlayMessageFragment = new WMSoverlayMessagerFragment();
                        Bundle bundle = new Bundle();
                        // Passes the layer's database id to the WMS editor under the key "ID".
                        bundle.putLong("ID", holder.item.id);
                        mwmsoverlayMessageFragment.setArguments(bundle);
                        openWmsLayerFragment(LayerManagerFragment.this, mwmsoverlayMessageFragment, true);
                    }
                });
                holder.container.addView(button, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view = holder.container;
                view.setTag(holder);
            }
            // Binding runs for new and recycled rows alike, so every row shows the current item's
            // visibility, selection state and name.
            holder.item = item;
            holder.visIcon.setBackgroundResource(item.getVisible() ? R.drawable.can_see : R.drawable.no_see);
            holder.checkBox.setChecked(selectedWmsLayers.contains(item));
            holder.icon.setImageResource(R.drawable.wms_overlayer_icon);
            holder.label.setText(item.name);
            holder.container.requestLayout();
            return view;
        }

        private void showDownloadToast(Context context, View v) {
            Toast.makeText(context, "正在下载", Toast.LENGTH_SHORT).show();
            OverlayFactory factory = apiImplContext().getApi(OverlayFactory.class);
        }
    }

    /**
     * Static helper that passes the given fragment and flag to loadFragment on the given
     * LayerManagerFragment.
     */
    public static void openWmsLayerFragment(LayerManagerFragment fragment, Fragment mNewTwoWmsMessagerFragment, boolean clearBackStack) {
        fragment.loadFragment(mNewTwoWmsMessagerFragment, clearBackStack);
    }

    /**
     * Same row layout as the WMS adapter but without the visibility and download icons; the label
     * shows the file path.
     */
    public class ShpLayerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shpLayers.size();
        }

        @Override
        public ShpFile getItem(int position) {
            return shpLayers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            ViewHolder<ShpFile> holder;
            View view;
            if (convertView != null) {
                view = convertView;
                //noinspection unchecked
                holder = (ViewHolder<ShpFile>) view.getTag();
            } else {
                holder = new ViewHolder<>();
                holder.container = new LinearLayout(context);
                holder.container.setGravity(Gravity.CENTER_VERTICAL);
                holder.container.setOrientation(LinearLayout.HORIZONTAL);
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedShpLayers.contains(holder.item)) {
                            selectedShpLayers.remove(holder.item);
                            shpOrder.remove(holder.item);
                            holder.checkBox.setChecked(false);
                        } else {
                            selectedShpLayers.add(holder.item);
                            shpOrder.put(holder.item, shpLayers.indexOf(holder.item));
                            holder.checkBox.setChecked(true);
                        }
                    }
                });

                holder.checkBox = new CheckBox(context);
                holder.checkBox.setClickable(false);
                holder.container.addView(holder.checkBox, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                holder.icon = new ImageView(context);
                holder.container.addView(holder.icon, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                holder.label = new TextView(context);
                holder.container.addView(holder.label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

                final Button button = new Button(context);
                button.setText("...");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A shape type of 0 opens no editor.
                        Integer type = holder.item.getShpType();
                        if (type.intValue() == 0) {
                            return;
                        }
                        BaseFragment settingFragment = null;
                        UUID styleUuid = holder.item.getStyle();
                        ShpFileStyle setting = null;
                        // A file with no style gets a default one: the new style is inserted, its
                        // syncId is stored on the file and the file's style field is updated. If
                        // the insert or the update throws, the exception only reaches debug
                        // output, and the new style object is still handed to the editor.
                        if (styleUuid == null) {
                            ShpFileStyle o = repositoryShpFileStyle().newEntity();
                            o.fillDefaults(apiImplContext());
                            try {
                                o.id = repositoryShpFileStyle().insert(o);
                                holder.item.setStyle(o.syncId);
                                repositoryShpFile().update(holder.item, "style");
                            } catch (SQLException e) {
                                if (apiImplContext().isDebugEnabled()) {
                                    apiImplContext().debug(e);
                                }
                            }
                            setting = o;
                        } else {
                            // An existing style is looked up by its syncId; if none is found, no
                            // editor opens.
                            setting = repositoryShpFileStyle().findBy("syncId", styleUuid);
                        }
                        if (setting != null) {
                            // Types 1 and 11 open the point editor, 2 and 12 the polyline editor,
                            // and 3 and 13 the polygon editor; any other type opens nothing.
                            switch (type) {
                                case 1:
                                case 11: {
                                    settingFragment = PointStyleEditorFragment.fromShape(setting);
                                    break;
                                }
                                case 2:
                                case 12: {
                                    settingFragment = PolylineStyleEditorFragment.fromShape(setting);
                                    break;
                                }
                                case 3:
                                case 13: {
                                    settingFragment = PolygonStyleEditorFragment.fromShape(setting);
                                    break;
                                }
                                default:
                                    break;
                            }
                            if (settingFragment != null) {
                                openShpLayerFragment(LayerManagerFragment.this, settingFragment, true);
                            }
                        }
                    }
                });
                holder.container.addView(button, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view = holder.container;
                view.setTag(holder);
            }
            // getItem reads shpLayers at this position; the row listeners use holder.item, so a
            // recycled row acts on the file bound here.
            holder.item = getItem(position);
            holder.checkBox.setChecked(selectedShpLayers.contains(holder.item));
            holder.icon.setImageResource(R.drawable.shp_overlayer_icon);
            holder.label.setText(holder.item.getPath());
            holder.container.requestLayout();
            return view;
        }
    }

    /**
     * Static helper that passes the given fragment and flag to loadFragment on the given
     * LayerManagerFragment.
     */
    public static void openShpLayerFragment(LayerManagerFragment fragment, Fragment fr, boolean clearBackStack) {
        fragment.loadFragment(fr, clearBackStack);
    }

    /**
     * Child views of one list row plus the item it currently shows; visIcon is set only by the WMS
     * adapter and stays null for shapefile rows.
     */
    public static class ViewHolder<T> {
        public T item = null;
        public LinearLayout container = null;
        public CheckBox checkBox = null;
        public ImageView icon = null;
        public TextView label = null;
        public ImageView visIcon = null;
    }


}
