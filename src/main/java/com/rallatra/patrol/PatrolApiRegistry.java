/*
 * Fills a ClassPairMap, in its constructor, with the patrol module's API key types and the classes
 * filed under each. Each add call names a key type followed by one or more classes. Class
 * annotations elsewhere name the same keys: HiddenDangerDescriptor declares api =
 * EntitySchema.class and appears in the EntitySchema group below.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.AlarmMenuButton;
import com.apps.lifecycle.AlarmsMenuButton;
import com.apps.lifecycle.AlarmsNearbyMenuButton;
import com.apps.lifecycle.ApiImplProvider;
import com.apps.lifecycle.AttendanceAbsenceMenuButton;
import com.apps.lifecycle.AttendanceAbsencesMenuButton;
import com.apps.lifecycle.AttendanceLeaveRecordMenuButton;
import com.apps.lifecycle.AttendanceLeaveRecordsMenuButton;
import com.apps.lifecycle.AttendanceSignMenuButton;
import com.apps.lifecycle.ClassPairMap;
import com.apps.lifecycle.ConferenceMenuButton;
import com.apps.lifecycle.ContactsMenuButton;
import com.apps.lifecycle.EmergencyAlarmMapButton;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.HiddenDangerMenuButton;
import com.apps.lifecycle.HiddenDangersMenuButton;
import com.apps.lifecycle.InfoWindow;
import com.apps.lifecycle.MapLayerManagerMapViewButton;
import com.apps.lifecycle.MapLifecycle;
import com.apps.lifecycle.MapLifecycleListener;
import com.apps.lifecycle.MapperDirectionMapViewButton;
import com.apps.lifecycle.NoticesMenuButton;
import com.apps.lifecycle.OverlayGroup2;
import com.apps.lifecycle.PatrolCheckPointMapButton;
import com.apps.lifecycle.PatrolCheckPointOverMapButton;
import com.apps.lifecycle.PatrolCheckPointRecordMenuButton;
import com.apps.lifecycle.PatrolMainMenuButton;
import com.apps.lifecycle.PatrolMapViewButton;
import com.apps.lifecycle.PatrolMeasureResumeMapButton;
import com.apps.lifecycle.PatrolMeasureStartStopMapButton;
import com.apps.lifecycle.PatrolMenuButton;
import com.apps.lifecycle.PatrolRegionLocateButton;
import com.apps.lifecycle.PatrolRegionRecorderButton;
import com.apps.lifecycle.PatrolRemovalMenuButton;
import com.apps.lifecycle.PatrolTask;
import com.apps.lifecycle.PatrolTaskStatsButton;
import com.apps.lifecycle.PatrolTravelButton;
import com.apps.lifecycle.PoiMapViewButton;
import com.apps.lifecycle.PoiMenuButton;
import com.apps.lifecycle.PoisMenuButton;
import com.apps.lifecycle.ServiceHook;
import com.apps.lifecycle.SyncHelper;
import com.apps.lifecycle.TextFormatter;
import com.apps.lifecycle.TrackPolylineButton;
import com.apps.lifecycle.TrackRecordButton;
import com.apps.lifecycle.TrainingAddButton;
import com.apps.lifecycle.TrainingExamButton;
import com.apps.lifecycle.UrlResolver;
import com.apps.lifecycle.ViewItem;
import com.apps.lifecycle.WmsCacheMapViewButton;
import com.dranotix.android.patrol.AlarmDealFragmentMenuButton;
import com.dranotix.android.patrol.AlarmFragmentMapViewButton;
import com.dranotix.android.patrol.AlertMenuBtnFragment;
import com.dranotix.android.patrol.ApiImplBundle;
import com.dranotix.android.patrol.DispatchsFragmentMenuButton;
import com.dranotix.android.patrol.PatrolEarlyWarningFragmentMenuButton;

public class PatrolApiRegistry extends ClassPairMap {

    public PatrolApiRegistry() {
        // SyncHelper and ApiImplProvider each get a single class, PatrolLocationProvider and
        // ApiImplBundle respectively.
        add(SyncHelper.class, PatrolLocationProvider.class);
        add(ApiImplProvider.class, ApiImplBundle.class);
        add(MapLifecycleListener.class, PatrolPagePlugin.class);
        add(PatrolController.class, PatrolMeasurementCollector.class);
        // BaseHumanSync, MediaCache and PatrolMediaPicker are filed under their own class, so key
        // and class are the same type.
        add(BaseHumanSync.class, BaseHumanSync.class);
        add(PatrolTask.class, PatrolLocationCollector.class);
        // The table and schema descriptors, including HiddenDangerDescriptor. BaseHumanTable and
        // PatrolMediaTable are listed here too, while HiddenDangerDescriptor's labelMap refers to
        // the baseHumans and patrolMedias paths.
        add(EntitySchema.class, PatrolAlarmDealTable.class, PatrolLocationTable.class, PatrolTravelMapper.class,
                BaseHumanPhotoTable.class, PatrolCheckpointTable.class, TrainingQuestionTable.class,
                PatrolEarlyWarningTable.class, AttendanceAbsenceTable.class, PatrolBatterySchema.class,
                AlertNoticeMapper.class, BaseOrgMemberTable.class, SystemNoticeSchema.class,
                AttendanceAbsenceApprovedTable.class, PatrolRegionRecordTable.class, PatrolCheckpointRecordTable.class,
                PatrolRegionWmsSchema.class, PatrolMeasurementTable.class, PatrolPoiTable.class,
                TrainingExamRecordSchema.class, PatrolHiddenDangerDealTable.class, BaseOrgSchema.class,
                AttendanceScheduleSyncTable.class, PatrolPoiDealTable.class, PatrolRestAreaTable.class,
                PatrolResourceSchema.class, PatrolRemovalSyncTable.class, AttendanceSiteSchema.class,
                PatrolMediaTable.class, AttendanceTimeTable.class, PatrolRegionTable.class,
                HiddenDangerDescriptor.class, PatrolRangerTable.class, BaseHumanTable.class, PatrolAlarmTable.class,
                AttendanceRecordAdapter.class, OrganizationSyncSchema.class, AttendanceLeaveRecordTable.class,
                SecurityUserNoticeSyncTable.class);
        // The key matches the api named by MediaCache's own @MenuButtonInfo annotation.
        add(MediaCache.class, MediaCache.class);
        // ViewItem mixes menu buttons from com.apps.lifecycle with fragment buttons from
        // com.dranotix.android.patrol, such as AlarmDealFragmentMenuButton and
        // DispatchsFragmentMenuButton.
        add(ViewItem.class, NoticesMenuButton.class, PoisMenuButton.class, PatrolMenuButton.class, AttendanceAbsencesMenuButton.class,
                AttendanceLeaveRecordsMenuButton.class, AttendanceAbsenceMenuButton.class, TrainingAddButton.class,
                PatrolMainMenuButton.class, AlarmsNearbyMenuButton.class,
                AlarmDealFragmentMenuButton.class, ConferenceMenuButton.class, AttendanceLeaveRecordMenuButton.class,
                AlertMenuBtnFragment.class, PatrolEarlyWarningFragmentMenuButton.class,
                DispatchsFragmentMenuButton.class, AlarmsMenuButton.class, HiddenDangersMenuButton.class,
                PoiMenuButton.class, PatrolRemovalMenuButton.class, AlarmMenuButton.class, HiddenDangerMenuButton.class,
                PatrolCheckPointRecordMenuButton.class, TrainingExamButton.class, AttendanceSignMenuButton.class,
                ContactsMenuButton.class);
        // InfoWindow holds the map-view buttons, including AlarmFragmentMapViewButton from the app
        // package.
        add(InfoWindow.class, PatrolTaskStatsButton.class, EmergencyAlarmMapButton.class,
                PatrolRegionRecorderButton.class, PatrolTravelButton.class, PatrolMeasureStartStopMapButton.class,
                PatrolMapViewButton.class, PatrolCheckPointMapButton.class, MapperDirectionMapViewButton.class,
                MapLayerManagerMapViewButton.class,
                PatrolCheckPointOverMapButton.class, TrackRecordButton.class, PoiMapViewButton.class,
                TrackPolylineButton.class, AlarmFragmentMapViewButton.class, PatrolRegionLocateButton.class,
                WmsCacheMapViewButton.class, PatrolMeasureResumeMapButton.class);
        // From here to TextFormatter, each key gets exactly one class: MapLayerProvider,
        // BaseHumanProvider, PatrolMarkerImpl and RegionWmsLookup.
        add(OverlayGroup2.class, MapLayerProvider.class);
        add(UrlResolver.class, BaseHumanProvider.class);
        add(PatrolMarker.class, PatrolMarkerImpl.class);
        add(TextFormatter.class, RegionWmsLookup.class);
        // ServiceHook collects sync tasks, services and notifiers such as PatrolSyncService and
        // HiddenDangerDealTask under a single key.
        add(ServiceHook.class, PatrolBatteryTask.class, PatrolRangerSyncService.class, TrainingQuestionNoticeSync.class,
                PatrolPoiDealSyncTask.class, PatrolAlarmDealTask.class, SystemNoticeSync2.class,
                OrganizationSyncTask.class, AttendanceAbsenceSyncTask.class, RestAreaSyncTask.class,
                PatrolRegionRecorder.class, AttendanceLeaveSync.class, TrackingTask.class,
                AttendanceTimeSyncTask.class, EarlyWarningHandler.class, PatrolRegionSync.class,
                HumanSyncTagTable.class, SecurityNoticeNotifier.class, PatrolResourceSyncTask.class,
                AttendanceScheduleNotifier.class, HiddenDangerDealTask.class, BaseOrgMemberSync.class,
                AttendanceSiteSync.class, AttendanceRecordSync.class, AlertNoticeTask.class,
                PatrolSyncService.class);
        // MapLifecycle gets the layer and overlay classes; it is a separate key from
        // MapLifecycleListener above, which has only PatrolPagePlugin.
        add(MapLifecycle.class, PatrolTrackLayer.class, PatrolRegionLayer.class,
                PatrolOverlayLayer.class, PatrolAlarmOverlay.class, PatrolAlarmLayer.class, TrackLayer.class,
                CheckpointMapOverlayProducer.class, PatrolMarkerLayer.class, PatrolRangerMapOverlayProducer.class,
                AlarmOverlayLayer.class, PatrolOverlayLayer2.class, PatrolPoiLayer.class);
        // Registered like MediaCache, with the class as its own key.
        add(PatrolMediaPicker.class, PatrolMediaPicker.class);
    }
}
