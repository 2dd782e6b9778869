/*
 * Declares which implementation classes this module supplies for each framework API: each add call
 * names an API type first and then lists the classes recorded against it. Several classes here
 * carry a matching @MenuButtonInfo api value, such as FeatureCollectorManager for
 * CollectionModeFactory and LayerManager for ResourceRegistry. An entry and its class annotation
 * should be changed together.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ApiImplProvider;
import com.apps.lifecycle.ClassPairMap;
import com.apps.lifecycle.CollectionModeFactory;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.InfoWindow;
import com.apps.lifecycle.LayerManagerMenuButton;
import com.apps.lifecycle.MapLifecycle;
import com.apps.lifecycle.MarkerInterface;
import com.apps.lifecycle.PermissionHandler;
import com.apps.lifecycle.RecordSaveListener;
import com.apps.lifecycle.ResourceBinder;
import com.apps.lifecycle.ResourceRegistry;
import com.apps.lifecycle.SetShapePolygonButton;
import com.apps.lifecycle.ShapePointButton;
import com.apps.lifecycle.ShapePointRecordButton;
import com.apps.lifecycle.ShapePolygonButton;
import com.apps.lifecycle.ShapePolygonRecordButton;
import com.apps.lifecycle.ShapePolylineMenuButton;
import com.apps.lifecycle.ShapePolylineRecordButton;
import com.apps.lifecycle.ShapeFilePlugin;
import com.apps.lifecycle.ShpFileStyleTable;
import com.apps.lifecycle.ShpFileTable;
import com.apps.lifecycle.ShpPersonStyleTable;
import com.apps.lifecycle.TileSetProvider;
import com.apps.lifecycle.TrackRecordStore;
import com.apps.lifecycle.ViewItem;
import com.dranotix.android.gis.ApiImplBundle;

public class GisApiRegistry extends ClassPairMap {
    public GisApiRegistry() {
        // SymbolSetProvider in this entry supplies the tile set named Shape.
        add(TileSetProvider.class, BitmapSymbolFamilyProvider.class, EmptyLayerSource.class, SymbolSetProvider.class);
        add(ApiImplProvider.class, ApiImplBundle.class);
        add(TrackRecordStore.class, BaseLayerProvider.class);
        // WmsOverLayersTable in this list defines the wms_overLayers table that WmsLayerService
        // inserts into.
        add(EntitySchema.class, ShapeLocationTable.class, DataDictionaryFeatureAttributeDatetimeSchema.class, DataDictionaryPointTable.class, DataDictionaryBooleanTable.class, ShpFileStyleTable.class, ShapePolygonTable.class, DataDictionaryFeatureTable.class, DictionaryPhotoSchema.class, DataDictionaryAudioSchema.class, ShapeMediaTable.class, WmsOverLayersTable.class, DataDictionaryFeatureAttributeVedioTable.class, ShpFileTable.class, DataDictionaryFeatureAttributeTextTable.class, ShapePolylineTable.class, RollcallRecordSchema.class, DataDictionaryFeatureTypePolylineMapper.class, DataDictionaryFeatureTypePolygonMapper.class, ShapePointTable.class, ShpPersonStyleTable.class, DataDictionaryFeatureAttributeNumericTable.class);
        add(CollectionModeFactory.class, FeatureCollectorManager.class);
        add(MarkerInterface.class, GisApiModule.class);
        // GisServiceBinder is registered as its own API type.
        add(GisServiceBinder.class, GisServiceBinder.class);
        add(ViewItem.class, ShapePolygonRecordButton.class, SetShapePolygonButton.class, ShapePointRecordButton.class, ShapePolylineRecordButton.class);
        add(InfoWindow.class, ShapePolygonButton.class, ShapePointButton.class, ShapePolylineMenuButton.class, LayerManagerMenuButton.class);
        add(PermissionHandler.class, PermissionHandlerImpl.class);
        // WmsLayerService is the save listener that turns a saved record into a WMS overlay row.
        add(RecordSaveListener.class, WmsLayerService.class);
        // LayerManager is the ResourceRegistry that LayerLifecycleDispatcher fetches through
        // context.getApi when its context is set.
        add(ResourceRegistry.class, LayerManager.class);
        add(ResourceBinder.class, ShapeFilePlugin.class);
        // LayerLifecycleDispatcher shares this entry with layer and overlay classes. It in turn
        // forwards lifecycle calls to the MapLifecycle resources held in the registry's resource
        // sets.
        add(MapLifecycle.class, LayerLifecycleDispatcher.class, ShapeFeatureLayer.class, ShapePolylineOverlay.class, ShapePointOverlay.class);
    }
}
