/*
 * Lists the user's WMS overlay layers and the SHP layers held by the layer manager, and lets the
 * user add, reorder and style them. Two adapters built in onCreate read and change the shared
 * wmsLayers and shpLayers lists through callback objects, so any change to those lists is followed
 * by notifyDataSetChanged. WMS layers are loaded from a store filtered by the current user and
 * sorted by zindex. Their positions are written back as zindex when the view is destroyed, so the
 * next query restores the same order. Stores are created lazily on first use and cached in public
 * fields.
 */
package com.dranotix.android.gis.layermanager;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.BaseActivity;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.DatabaseResolver;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.LayerList;
import com.apps.lifecycle.OverlayGroup2;
import com.apps.lifecycle.PointStyleEditorFragment;
import com.apps.lifecycle.PolygonStyleEditorFragment;
import com.apps.lifecycle.PolylineStyleEditorFragment;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.ResourceBinder;
import com.apps.lifecycle.ResourceRegistry;
import com.apps.lifecycle.ShpFile;
import com.apps.lifecycle.ShpFileStyle;
import com.apps.lifecycle.ShpLayerAdapter;
import com.apps.lifecycle.ShpLayerList;
import com.apps.lifecycle.SessionFactory;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.TrackRecordStore;
import com.apps.lifecycle.WmsLayerAdapter;
import com.dranotix.android.gis.BaseoverlayMessagerFragment;
import com.dranotix.android.gis.R;
import com.dranotix.android.gis.WMSoverlayMessagerFragment;
import com.dranotix.view.AppActionBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.sqlite.database.SQLException;

/**
 * Back presses are declined (onBackPressed returns false), so the host keeps its own back
 * handling.
 */
public class LayerManagerFragment extends BaseFragment implements FragmentHost.BackPressListener {
    /**
     * Created in onCreate over wmsLayers; it must exist before the view is restored, where it is
     * bound to the list view.
     */
    public WmsLayerAdapter wmsAdapter;
    public ShpLayerAdapter shpAdapter;
    /**
     * Cache filled on first call to repositoryWMSMapOverLayer; use that getter rather than this
     * field.
     */
    public EntityStore<WmsOverLayer> wmsOverLayerRepository;

    /**
     * Writes only the "visit" and "zindex" columns. Layers with a null id were never stored, so
     * there is no row to update and they are skipped. SQL errors are swallowed and only logged
     * when debug is enabled, so a failed write leaves the stored order unchanged without telling
     * the user.
     */
    private void updateZIndex(WmsOverLayer wmsOverLayer) {
        // A null id means the layer was never stored.
        if (wmsOverLayer.id == null) return;
        EntityStore<WmsOverLayer> store = repositoryWMSMapOverLayer();
        if (store == null) return;
        try {
            store.update(wmsOverLayer, "visit", "zindex");
        } catch (SQLException e) {
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(e);
            }
        }
    }

    /**
     * Offers the two import paths as the dialog buttons: positive goes to SHP import, negative
     * goes to WMS import.
     */
    private void showAddLayerDialog(View view) {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(getContext());
        {
            builder.title = "添加图层";
            builder.message = "请选择添加SHP或WMS图层";
            builder.positiveText = "SHP图层";
            builder.positiveListener = this::importShpLayer;
            builder.negativeText = "WMS图层";
            builder.negativeListener = this::importWmsLayer;
        }
        builder.create().show();
    }

    /**
     * Backing list for wmsAdapter. A Vector is used because the adapter reads it through the
     * LayerList callbacks while this fragment clears and refills it.
     */
    public final List<WmsOverLayer> wmsLayers = new Vector<>();

    /**
     * Replaces the contents rather than the list object, because the adapter's callbacks close
     * over this field; the notify afterwards makes the adapter redraw.
     */
    private void reloadWmsLayers() {
        wmsLayers.clear();
        wmsLayers.addAll(queryWmsLayers());
        wmsAdapter.notifyDataSetChanged();
    }

    /**
     * Backing list for shpAdapter. It is filled from the LayerManager in onActivityCreated and
     * edited through the ShpLayerList callbacks.
     */
    public final List<ShpFile> shpLayers = new Vector<>();
    public EntityStore<ShpFile> shpFileRepository;
    public EntityStore<ShpFileStyle> shpFileStyleRepository;

    /**
     * Binding runs only when the fragment still has an activity and both the registry and the
     * binder registered as "ShapeFile" are available. The dialog is dismissed in every case.
     */
    private void importShpLayer(DialogInterface dialogInterface, int which) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            ApiImplContext apiImplContext = apiImplContext();
            ResourceRegistry registry = apiImplContext.getApi(ResourceRegistry.class);
            ResourceBinder binder = apiImplContext.getApiByName("ShapeFile", ResourceBinder.class);
            if (registry != null && binder != null) {
                binder.bind(activity, registry);
            }
        }
        dialogInterface.dismiss();
    }

    /**
     * Adds a fixed, non-list row for the base map: a checkbox the user cannot click, an icon, a
     * title and a "..." button that opens the base overlay screen. The title gets weight 1, so it
     * takes the space left between the icon and the button.
     */
    private void buildBaseLayerRow(View container) {
        LinearLayout baseLayoutContainer = (LinearLayout) container.findViewById(R.id.base_layout);
        baseLayoutContainer.setGravity(Gravity.CENTER_VERTICAL);
        baseLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);

        CheckBox visible = new CheckBox(container.getContext());
        visible.setClickable(false);
        baseLayoutContainer.addView(visible, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ImageView icon = new ImageView(container.getContext());
        icon.setImageResource(R.drawable.base_overlayer_icon);
        baseLayoutContainer.addView(icon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView titleView = new TextView(container.getContext());
        String titleText = "";
        // Label 0, 1 or 2 from the track record store picks one of three titles. Any other value,
        // or a missing store, leaves the title empty.
        TrackRecordStore trackRecordStore = apiImplContext().getApi(TrackRecordStore.class);
        if (trackRecordStore != null) {
            int typeLabel = trackRecordStore.getTrackLabel(apiImplContext());
            if (typeLabel == 0) {
                titleText = "天地图影像图";
            } else if (typeLabel == 1) {
                titleText = "天地图矢量图";
            } else if (typeLabel == 2) {
                titleText = "谷歌影像图";
            }
        }
        titleView.setText(titleText);
        baseLayoutContainer.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        Button button = new Button(container.getContext());
        button.setText("...");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseoverlayMessagerFragment fragment = new BaseoverlayMessagerFragment();
                loadFragment(fragment, true);
            }
        });
        baseLayoutContainer.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        baseLayoutContainer.requestLayout();

    }

    /**
     * Passes null to the overlay group's addOverlay when an overlay group is available. Runs from
     * onDetach through the context's execute.
     */
    private void releaseMapResources(ApiImplContext implContext) {
        OverlayGroup2 overlayGroup2 = implContext.getApi(OverlayGroup2.class);
        if (overlayGroup2 != null) {
            overlayGroup2.addOverlay(null);
        }
    }

    /**
     * Opens the WMS overlay screen on the back stack before dismissing the chooser.
     */
    private void importWmsLayer(DialogInterface dialogInterface, int which) {
        loadFragment(new WMSoverlayMessagerFragment(), true);
        dialogInterface.dismiss();
    }

    /**
     * Returns the stored WMS layers for the current user, lowest zindex first. With no auth info
     * or no user id, the filter value stays "visitor", so unsigned sessions share one layer set.
     * For example, user id 1234… is matched as the string of that UUID.
     */
    private List<WmsOverLayer> queryWmsLayers() {
        ArrayList<WmsOverLayer> layerList = new ArrayList<>();
        //查询本地的服务
        String userName = "visitor";
        AuthRequestInfo requestInfo = SessionFactory.getAuthRequestInfo(apiImplContext());
        if (requestInfo != null) {
            UUID userId = requestInfo.getUserId();
            if (userId != null) userName = userId.toString();
        }
        // The query is built in place: one equality condition on "user", then ascending order on
        // "zindex".
        Query query = apiImplContext().getService(Query.class);
        {
            query.and("user", Query.Condition.Operator.EQ, userName);
            query.orderBy("zindex", Query.Order.Direction.ASC);
        }
        // Copies every result from the store's iterator into a new list, so callers can keep the
        // list after the iterator is done.
        for (Iterator<WmsOverLayer> iter = repositoryWMSMapOverLayer().get(query);
             iter.hasNext(); ) {
            WmsOverLayer overLayer = iter.next();
            layerList.add(overLayer);
        }
        return layerList;
    }

    /**
     * Each adapter writes into one shared three-slot array, called with index 0 for WMS and 1 for
     * SHP. The non-null entries are then joined, one per line, into a toast. Entries left null are
     * skipped, so if nothing is written the toast is empty.
     */
    private void moveLayerUp(View target) {
        String[] layerNames = new String[3];
        if (wmsAdapter != null) {
            wmsAdapter.moveLayersDown(layerNames, 0);
            wmsAdapter.notifyDataSetChanged();
        }
        if (shpAdapter != null) {
            shpAdapter.moveLayersDown(layerNames, 1);
            shpAdapter.notifyDataSetChanged();
        }
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < layerNames.length; i++) {
            String crrValue = layerNames[i];
            if (crrValue != null) {
                message.append(crrValue);
                message.append('\n');
            }
        }
        //Display
        target.post(() -> {
            Toast.makeText(
                            target.getContext(),
                            message.toString(),
                            Toast.LENGTH_SHORT)
                    .show();
        });
    }

    /**
     * Stores each WMS layer's list position as its zindex. For example, layers [A, B, C] get 0, 1
     * and 2, and queryWmsLayers will return them in that order next time. Only WMS layers are
     * written here; SHP order is not stored.
     */
    private void persistLayerOrder() {
        for (int c = 0; c < wmsLayers.size(); c++) {
            WmsOverLayer layer = wmsLayers.get(c);
            layer.setZindex(c);
            updateZIndex(layer);
        }
    }

    /**
     * Same flow as moveLayerUp, but calls each adapter's moveLayersUp, again with index 0 for WMS
     * and 1 for SHP, and shows the returned names in a toast.
     */
    private void moveLayerDown(View target) {
        String[] layerNames = new String[3];
        if (wmsAdapter != null) {
            wmsAdapter.moveLayersUp(layerNames, 0);
            wmsAdapter.notifyDataSetChanged();
        }
        if (shpAdapter != null) {
            shpAdapter.moveLayersUp(layerNames, 1);
            shpAdapter.notifyDataSetChanged();
        }
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < layerNames.length; i++) {
            String crrValue = layerNames[i];
            if (crrValue != null) {
                message.append(crrValue);
                message.append('\n');
            }
        }
        //Display
        target.post(() -> {
            Toast.makeText(
                            target.getContext(),
                            message.toString(),
                            Toast.LENGTH_SHORT)
                    .show();
        });
    }

    /**
     * Delegates to onBackPressed, which returns false here, so the click has no further effect in
     * this class.
     */
    private void onCancelClick(View target) {
        onBackPressed();
    }

    /**
     * Hides a layer list only when its adapter exists and is empty. A null adapter leaves the list
     * visible.
     */
    private void updateListVisibility(View container) {
        if (wmsAdapter != null && wmsAdapter.getCount() == 0) {
            container.findViewById(R.id.layer_manager_layers_wms).setVisibility(View.GONE);
        } else {
            container.findViewById(R.id.layer_manager_layers_wms).setVisibility(View.VISIBLE);
        }

        if (shpAdapter != null && shpAdapter.getCount() == 0) {
            container.findViewById(R.id.layer_manager_layers_shp).setVisibility(View.GONE);
        } else {
            container.findViewById(R.id.layer_manager_layers_shp).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives the fragment an empty arguments bundle, so getArguments is not null later.
     */
    public static LayerManagerFragment newInstance() {
        LayerManagerFragment instance = new LayerManagerFragment();
        instance.setArguments(new Bundle());
        return instance;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_layer_manager, container, false);
    }

    /**
     * Runs once the view exists: it wires the action bar, binds the adapters, builds the base map
     * row and loads the WMS layers. The assert is only checked when assertions are on, so a null
     * view would otherwise fail at findViewById.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        //获取顶部工具条
        View container = getView();
        assert container != null;
        // Registers four actions by string resource: add, move up, move down and cancel.
        AppActionBar actionBar = container.findViewById(R.id.action_bar);
        { //动作按钮
            actionBar.D(R.string.layer_manager_add, view -> {
                showAddLayerDialog(view);
            });
            actionBar.C(R.string.layer_manager_move_up, view -> {
                moveLayerUp(view);
            });
            actionBar.B(R.string.layer_manager_move_down, view -> {
                moveLayerDown(view);
            });
            actionBar.A(R.string.Cancel, view -> {
                onCancelClick(view);
            });
        }
        //查询，显示列表
        if (shpAdapter != null) {
            ((ListView) container.findViewById(R.id.layer_manager_layers_shp)).setAdapter(shpAdapter);
        }
        // Binding happens before reloadWmsLayers, so the reload's notify reaches an attached list.
        if (wmsAdapter != null) {
            ((ListView) container.findViewById(R.id.layer_manager_layers_wms)).setAdapter(wmsAdapter);
        }
        {
            //底图独立处理
            buildBaseLayerRow(container);
        }
        //查询加载
        reloadWmsLayers();
        //设定列表条件（可见）
        container.post(() -> {
            updateListVisibility(container);
        });
    }

    /**
     * Created on first call from the StoreProvider at the database's base URI, then reused from
     * the cached field.
     */
    public EntityStore<ShpFile> repositoryShpFile() {
        if (shpFileRepository == null) {
            shpFileRepository = apiImplContext().getApi(StoreProvider.class).getStore(
                    apiImplContext().getApi(DatabaseResolver.class).getBaseUri(), ShpFile.class);
        }
        return shpFileRepository;
    }

    /**
     * Same lazy pattern as repositoryShpFile, for style records.
     */
    public EntityStore<ShpFileStyle> repositoryShpFileStyle() {
        if (shpFileStyleRepository == null) {
            shpFileStyleRepository = apiImplContext().getApi(StoreProvider.class).getStore(
                    apiImplContext().getApi(DatabaseResolver.class).getBaseUri(), ShpFileStyle.class);
        }
        return shpFileStyleRepository;
    }

    /**
     * Fills shpLayers only when the registered ResourceRegistry is a LayerManager; otherwise the
     * SHP list keeps its current contents. shpAdapter must already exist from onCreate before
     * notify is called here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ApiImplContext apiImplContext = apiImplContext();
        {
            ResourceRegistry registry = apiImplContext.getApi(ResourceRegistry.class);
            if (registry instanceof LayerManager) {
                LayerManager layerManager = (LayerManager) registry;
                shpLayers.clear();
                shpLayers.addAll(layerManager.getLayers());
                shpAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Both adapters get callback objects that read and edit this fragment's lists and open
     * fragments through loadFragment, so the adapters never hold their own copies of the layers.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiImplContext apiImplContext = apiImplContext();
        wmsAdapter = new WmsLayerAdapter(new LayerList<WmsOverLayer>() {
            @Override
            public void showFragment(Fragment fragment, boolean b) {
                loadFragment(fragment, b);
            }

            @Override
            public void add(int i, WmsOverLayer overLayer) {
                wmsLayers.add(i, overLayer);
            }

            @Override
            public void remove(WmsOverLayer overLayer) {
                wmsLayers.remove(overLayer);
            }

            @Override
            public WmsOverLayer get(int index) {
                return wmsLayers.get(index);
            }

            @Override
            public int size() {
                return wmsLayers.size();
            }
        });
        apiImplContext();
        // The removeLayer callback opens a style editor for the given file rather than removing it
        // from shpLayers; removal goes through remove below.
        shpAdapter = new ShpLayerAdapter(new ShpLayerList() {
            @Override
            public void removeLayer(ShpFile shpFile) {
                Integer shpType = shpFile.getShpType();
                // A shape type of 0 opens no editor.
                if (shpType != 0) {
                    UUID styleId = shpFile.getStyle();
                    ShpFileStyle fileStyle;
                    // A file with no style gets a default one: it is created, filled with
                    // defaults, inserted and linked to the file by syncId through an update of
                    // only the "style" column. If the insert or update fails, the in-memory style
                    // is still passed on to the editor below.
                    if (styleId == null) {
                        fileStyle = repositoryShpFileStyle().newEntity();
                        fileStyle.fillDefaults(apiImplContext());
                        //SAVE
                        try {
                            fileStyle.id = repositoryShpFileStyle().insert(fileStyle);
                            shpFile.setStyle(fileStyle.syncId);
                            repositoryShpFile().update(shpFile, "style");
                        } catch (SQLException e) {
                            if (apiImplContext().isDebugEnabled()) {
                                apiImplContext().debug(e);
                            }
                        }
                    } else {
                        // Existing styles are looked up by syncId, which is the value stored in
                        // the file's style field. If no record matches, the result is null and no
                        // editor opens.
                        fileStyle = repositoryShpFileStyle().findBy("syncId", styleId);
                    }
                    if (fileStyle != null) {
                        BaseFragment styleFragment = null;
                        // Types 1 and 11 open the point editor, 2 and 12 the polyline editor, and
                        // 3 and 13 the polygon editor. Any other type opens nothing.
                        switch (shpType) {
                            case 1:
                                styleFragment = PointStyleEditorFragment.fromShape(fileStyle);
                                break;
                            case 2:
                                styleFragment = PolylineStyleEditorFragment.fromShape(fileStyle);
                                break;
                            case 3:
                                styleFragment = PolygonStyleEditorFragment.fromShape(fileStyle);
                                break;
                            case 11:
                                styleFragment = PointStyleEditorFragment.fromShape(fileStyle);
                                break;
                            case 12:
                                styleFragment = PolylineStyleEditorFragment.fromShape(fileStyle);
                                break;
                            case 13:
                                styleFragment = PolygonStyleEditorFragment.fromShape(fileStyle);
                                break;
                            default:
                                break;
                        }
                        if (styleFragment != null) {
                            loadFragment(styleFragment, true);
                        }
                    }
                }
            }

            @Override
            public void showFragment(Fragment fragment, boolean b) {
                loadFragment(fragment, b);
            }

            @Override
            public void add(int i, ShpFile shpFile) {
                shpLayers.add(i, shpFile);
            }

            @Override
            public void remove(ShpFile shpFile) {
                shpLayers.remove(shpFile);
            }

            @Override
            public ShpFile get(int i) {
                return shpLayers.get(i);
            }

            @Override
            public int size() {
                return shpLayers.size();
            }
        });
    }

    /**
     * The context is read into a local while the fragment is still attached, and the release task
     * then uses that same instance.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        ApiImplContext implContext = apiImplContext();
        implContext.execute(() -> releaseMapResources(implContext));
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Stores the current WMS order each time the view is torn down, which covers both leaving the
     * screen and rebuilding the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        persistLayerOrder();
    }

    /**
     * Looks up the store with the same lazy caching as the SHP getters. Both updateZIndex and
     * queryWmsLayers go through here.
     */
    public EntityStore<WmsOverLayer> repositoryWMSMapOverLayer() {
        if (wmsOverLayerRepository == null) {
            ApiImplContext apiImplContext = apiImplContext();
            StoreProvider provider = apiImplContext.getApi(StoreProvider.class);
            wmsOverLayerRepository =
                    provider.getStore(apiImplContext.getApi(DatabaseResolver.class).getBaseUri(), WmsOverLayer.class);
        }
        return wmsOverLayerRepository;
    }
}
