/*
 * Drives a single-checkpoint check-in screen: a location listener keeps the latest fix,
 * refreshDistance turns it into distance, bearing and an in-range flag, and layoutMarker places a
 * marker around the checkpoint on a scale where 2000 m reaches the edge of the location view.
 * checkIn refuses to proceed unless GPS is on, a fix exists and the fix is in range, then hands
 * photoPaths to the permission handler. When the view is rebuilt with a stored fix and a non-empty
 * photoPaths, bindView posts onPhotoCaptured. That saves the photo as media and queues its sync
 * task, then inserts a check-in record whose sync task lists the media task as a dependency.
 * locationHolder is the state shared between the listener and these UI-thread methods.
 */
package com.dranotix.android.patrol;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallatra.patrol.PatrolCheckpoint;
import com.rallatra.patrol.PatrolCheckpointRecord;
import com.rallatra.patrol.PatrolMedia;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.BaseActivity;
import org.locationtech.jts.geom.Coordinate;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.LocationListenerBase;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.PermissionHandler;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.StringUtils4;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncRecordStore;

import java.io.File;
import java.net.MalformedURLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class PatrolCheckpointRecordNavigationFragment extends BaseFragment {

    /**
     * Request info from AuthManager, set by initRepositories; buildRecord and buildMedia return
     * null while it is null.
     */
    public AuthRequestInfo projectInfo;

    public interface ResultCallback {
        void onResult(String message);
    }

    public EntityStore<PatrolCheckpointRecord> recordRepository;
    public EntityStore<PatrolMedia> mediaRepository;
    public SyncRecordStore entitySync;

    public PatrolCheckpoint checkpoint;
    /**
     * Latest accepted fix, written by the listener and read by refreshDistance, bindView and
     * checkIn, always under its own monitor.
     */
    public final Holder<Location> locationHolder = new Holder<>();
    /**
     * Fixes without an accuracy value are dropped before they reach the holder; accepted fixes
     * schedule a refresh on the view's thread, and nothing is scheduled once the view is gone.
     */
    public LocationListenerBase locationListener = new LocationListenerBase() {
        @Override
        public void onLocation(Location location, boolean isGps) {
            if (!location.hasAccuracy()) {
                return;
            }
            synchronized (locationHolder) {
                locationHolder.set(location);
            }
            final View view = getView();
            if (view == null) {
                return;
            }
            view.postDelayed(() -> refresh(), 1L);
        }

        private void refresh() {
            // The marker is laid out again only when refreshDistance reports a new, usable fix.
            if (refreshDistance()) {
                layoutMarker();
            }
        }
    };

    /**
     * Time of the last fix that was processed, so the same fix (or an older one) is never measured
     * twice.
     */
    public long lastFixTime = 0;
    /**
     * True only when the checkpoint has a buffer distance and the last measured distance is within
     * it; checkIn depends on it.
     */
    public boolean inRange = false;
    /**
     * Filled through the permission/camera request started in checkIn; only the first entry is
     * uploaded, and it is cleared after a successful submit so a rebuilt view does not upload it
     * again.
     */
    public final List<String> photoPaths = new ArrayList<>();
    public float distanceMeters = 0;
    public float bearing = 0;
    public Dialog currentDialog;

    /**
     * Returns null without inserting anything if the context, request info or record repository is
     * missing; otherwise the record is persisted here and carries the id returned by insert.
     */
    private PatrolCheckpointRecord buildRecord(Location location, UUID photo) {
        final ApiImplContext context = apiImplContext();
        if (null == context) {
            return null;
        }
        if (null == projectInfo) {
            return null;
        }
        if (null == recordRepository) {
            return null;
        }

        final PatrolCheckpointRecord mediaRecord = recordRepository.newEntity();
        mediaRecord.initWithDefaults(context, projectInfo);
        mediaRecord.setEnter(true);

        // The point is built longitude first, matching how refreshDistance reads coordinate x as
        // longitude and y as latitude.
        mediaRecord.theGeom = context.getApi(LocationService.class).getSpatialReference().createPoint(
            new Coordinate(location.getLongitude(), location.getLatitude()));
        mediaRecord.setLabel(checkpoint.name);
        mediaRecord.setCheckpoint(checkpoint.syncId);
        // Links the record to the media entity through the media's sync id.
        mediaRecord.setPhoto(photo);
        mediaRecord.id = recordRepository.insert(mediaRecord);
        return mediaRecord;
    }

    /**
     * Builds the media entity without persisting it; uploadPhoto inserts it.
     */
    private PatrolMedia buildMedia(String path, Location location) {
        final ApiImplContext context = apiImplContext();
        if (null == context) {
            return null;
        }
        if (null == projectInfo) {
            return null;
        }
        if (null == mediaRepository) {
            return null;
        }
        final PatrolMedia media = mediaRepository.newEntity();
        media.initializeFromWithKeys(context, projectInfo);

        try {
            final File file = new File(path);
            final String name = file.getName();
            // Takes the text after the last dot, upper-cased: "IMG_1.jpg" gives "JPG"; a name with
            // no dot gives lastIndexOf -1, so the whole name is upper-cased.
            final String ext = name.substring(name.lastIndexOf(".") + 1).toUpperCase();
            media.setRemotePath(ext);
            media.setLocalPath(name);
            media.timestamp = new Timestamp(System.currentTimeMillis());
            media.setUrl(file.toURI().toURL());

            // 设置几何位置 - 使用传入的位置参数
            media.setGeometry(context.getApi(LocationService.class).getSpatialReference()
                .createPoint(new Coordinate(location.getLongitude(), location.getLatitude())));
            media.setLabel(name);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return media;
    }

    /**
     * Returns true only when a fix newer than lastFixTime exists and the checkpoint has a
     * coordinate; the distance, bearing and range fields are reset to zero/false before the
     * checkpoint is checked, so a missing geometry leaves them reset.
     */
    private boolean refreshDistance() {
        Location location;
        synchronized (locationHolder) {
            location = locationHolder.get();
        }
        if (null == location) {
            return false;
        }

        if (lastFixTime >= location.getTime()) {
            return false;
        }
        lastFixTime = location.getTime();

        distanceMeters = 0;
        bearing = 0;
        inRange = false;

        // 计算打卡距离
        if (null == checkpoint.geometry) {
            return false;
        }
        final Coordinate s = checkpoint.geometry.getCoordinate();
        if (null == s) {
            return false;
        }

        final float[] distance = new float[]{0f, 0f};
        // Measured from the checkpoint to the device: results[0] is the distance in metres and
        // results[1] the initial bearing in degrees, so the bearing points from the checkpoint
        // towards the device.
        Location.distanceBetween(s.y, s.x, location.getLatitude(), location.getLongitude(), distance);
        this.distanceMeters = distance[0];
        this.bearing = distance[1];

        // With a buffer of 50.0 and a distance of 42.3 m, inRange becomes true; with no buffer it
        // stays false.
        final Double buffer = this.checkpoint.getDistance();
        if (null != buffer) {
            inRange = buffer >= distanceMeters;
        }
        return true;
    }

    @SuppressLint("SetTextI18n")
    private void bindView(View v) {
        if (null == v) {
            return;
        }

        // 设置打卡点名称
        View nameView = v.findViewById(R.id.checkpoint_name);
        if (nameView instanceof TextView) {
            ((TextView) nameView).setText(checkpoint.name);
        }

        // 设置打卡点缓冲范围
        View bufferView = v.findViewById(R.id.checkpoint_buffer);
        if (bufferView instanceof TextView) {
            ((TextView) bufferView).setText(checkpoint.getDistance() + "");
        }

        // 绑定拍照按钮
        View photoButton = v.findViewById(R.id.checkpoint_photo);
        if (photoButton instanceof Button) {
            photoButton.setOnClickListener(this::checkIn);
        }

        // Drawing is posted so it runs after layout, when the location view has a size to scale
        // the circle against.
        v.post(() -> drawBufferCircle(v));

        Location location;
        synchronized (locationHolder) {
            location = locationHolder.get();
        }
        // Upload is posted rather than run inline so that onCreateView's initRepositories call,
        // which follows bindView, has set up the repositories first.
        if (null != location && photoPaths.size() > 0) {
            v.post(() -> onPhotoCaptured(location));
        }
    }

    /**
     * Returns the task id, or -1 when there is no sync store or a database error occurs; an
     * existing task for this record is cancelled and its id reused instead of adding a second
     * task.
     */
    private Long syncRecord(PatrolCheckpointRecord record, List<Long> dependencies) {
        if (null == checkSync()) {
            return -1L;
        }
        final Iterator<? extends SyncRecord> existRecords = checkSync().query("patrolCheckpointRecords", record.id);
        if (existRecords.hasNext()) {
            try {
                final SyncRecord exist = existRecords.next();
                checkSync().cancel(exist.getId());
                record.syncTaskId = exist.getId();
                recordRepository.update(record, "syncTaskId");
                return exist.getId();
            } catch (SQLException e) {
                if (apiImplContext().isDebugEnabled()) {
                    apiImplContext().debug(e);
                }
            }
        } else {
            try {
                // The dependencies list carries the media sync task id built in uploadPhoto, so
                // the record task is tied to the media task.
                final long id = entitySync.insert(
                    getString(R.string.sync_tag_patrol_checkpoint_record) + "(影像)",
                    null,
                    dependencies,
                    HttpClient.HttpMethod2.POST,
                    "patrolCheckpointRecords",
                    record.id);
                record.syncTaskId = id;
                recordRepository.update(record, "syncTaskId");
                return id;
            } catch (SQLException e) {
                if (apiImplContext().isDebugEnabled()) {
                    apiImplContext().debug(e);
                }
            }
        }
        return -1L;
    }

    /**
     * Stops at the first missing piece and leaves the later fields null, which makes buildRecord
     * and buildMedia return null.
     */
    private void initRepositories() {
        final ApiImplContext context = apiImplContext();
        if (null == context) {
            return;
        }
        final AuthManager authManager = apiImplContext().getApi(AuthManager.class);
        if (null == authManager) {
            return;
        }
        projectInfo = authManager.getRequest();
        if (null == projectInfo) {
            return;
        }
        this.entitySync = BaseFragment.entitySync(context);
        this.recordRepository = BaseFragment.repository(context, PatrolCheckpointRecord.class);
        this.mediaRepository = BaseFragment.repository(context, PatrolMedia.class);
    }

    /**
     * The checks run in order (GPS provider on, a fix held, in range) and each failure shows a
     * dialog and stops; only then are the coordinates written into the arguments under "LAT" and
     * "LNG".
     */
    private void checkIn(View v) {
        if (!isGpsEnabled()) {
            final String title = getString(R.string.app_check_gps_title);
            final String message = getString(R.string.app_check_gps_msg);
            showDialog(title, message, false, v, null);
            return;
        }

        Location location;
        synchronized (locationHolder) {
            location = locationHolder.get();
        }
        if (null == location) {
            final String title = getString(R.string.app_check_fail);
            final String message = getString(R.string.app_check_fail_msg);
            showDialog(title, message, false, v, null);
            return;
        }
        if (!inRange) {
            final String title = getString(R.string.app_check_fail);
            final String message = getString(R.string.app_check_fail_msg3);
            showDialog(title, message, false, v, null);
            return;
        }

        Bundle args = getArguments();
        if (null == args) {
            args = new Bundle();
            setArguments(args);
        }
        args.putDouble("LAT", location.getLatitude());
        args.putDouble("LNG", location.getLongitude());

        // Emptied before the request, so the bindView check sees only paths from this capture.
        photoPaths.clear();

        final PermissionHandler handler = apiImplContext().getApi(PermissionHandler.class);
        if (null == handler) {
            return;
        }
        final BaseActivity activity = (BaseActivity) getActivity();
        if (!(activity instanceof FragmentHost)) {
            return;
        }
        // The request code 1 and the photoPaths list are handed to the handler, which is expected
        // to fill the list for the later bindView upload.
        handler.requestPermissions((FragmentHost) activity, args, photoPaths, 1);
    }

    /**
     * Only the GPS provider counts; network location being on does not satisfy checkIn.
     */
    private boolean isGpsEnabled() {
        final LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void onPhotoCaptured(Location location) {
        Toast.makeText(getContext(), "拍照完成正在进行上传", Toast.LENGTH_SHORT).show();
        final String photoPath = photoPaths.get(0);
        uploadPhoto(photoPath, location);
    }

    /**
     * Order matters: the media row must be inserted to get the id for its sync task, and the task
     * id must exist before the record task can list it as a dependency. On success photoPaths is
     * cleared and a dialog with a cancel button is shown whose OK pops the back stack.
     */
    private void uploadPhoto(String photoPath, Location location) {
        final List<Long> ids = new ArrayList<>();
        final PatrolMedia media = buildMedia(photoPath, location);
        if (null == media) {
            return;
        }
        try {
            media.id = mediaRepository.insert(media);
            media.syncTaskId = entitySync.insert(
                getString(R.string.sync_tag_media) + "(打卡点记录)",
                null,
                null,
                HttpClient.HttpMethod2.POST,
                "patrolMedias",
                media.id);
            mediaRepository.update(media, "syncTaskId");
            ids.add(media.syncTaskId);

            final PatrolCheckpointRecord record = buildRecord(location, media.syncId);
            if (null == record) {
                return;
            }
            final Long taskId = syncRecord(record, ids);
            if (null != taskId && taskId != -1L) {
                photoPaths.clear();
                final String title = "拍照打卡";
                final String message = "该任务已经提交，退出并前往列表页面查看";

                final PatrolCheckpointRecordNavigationFragment that = this;
                showDialog(title, message, true, getView(), that::popBackStack); // true显示取消按钮, false不显示
            }
        } catch (SQLException e) {
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(e);
            }
        }
    }

    /**
     * OK runs the callback with a null message before dismissing; the dialog is kept in
     * currentDialog so the next showDialog can close it.
     */
    private void showAlert(String title, String message, ResultCallback callback, boolean cancelable) {
        final DialogBuilder.Builder builder = new DialogBuilder.Builder(getContext());
        builder.title = title;
        builder.message = message;
        builder.positiveText = "确定";
        builder.positiveListener = (dialog, which) -> {
            if (callback != null) {
                callback.onResult(null);
            }
            dialog.dismiss();
        };
        if (cancelable) {
            builder.negativeText = "取消";
            builder.negativeListener = (dialog, which) -> {
                dialog.dismiss();
            };
        }
        currentDialog = builder.create();
        currentDialog.show();
    }

    /**
     * 显示弹窗
     *
     * @param title      标题
     * @param message    消息内容
     * @param cancelable 是否显示取消按钮
     * @param v          视图，用于post到UI线程
     * @param callback   回调函数
     */
    public void showDialog(String title, String message, boolean cancelable, View v, ResultCallback callback) {
        // Any dialog still held is closed first, so at most one dialog from this fragment is
        // showing.
        if (null != currentDialog) {
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
            currentDialog = null;
        }
        final PatrolCheckpointRecordNavigationFragment that = this;
        // Posted through the given view so the alert is built on that view's thread; the view must
        // not be null.
        v.post(() -> that.showAlert(title, message, callback, cancelable));
    }

    /**
     * The message argument is ignored; it only matches the ResultCallback shape.
     */
    private void popBackStack(String message) {
        final BaseActivity a = (BaseActivity) getActivity();
        a.getSupportFragmentManager().popBackStack();
    }

    @SuppressLint("SetTextI18n")
    private void layoutMarker() {
        View v = this.getView();
        if (null == v) {
            return;
        }

        View view = v.findViewById(R.id.checkpoint_distance);
        if (view instanceof TextView) {
            final TextView distance = (TextView) view;
            final String label = StringUtils4.newBuilder("").append(distanceMeters).append(" 米").toString();
            distance.setText(label);
            // Distance text is green while inRange is true and red otherwise.
            distance.setTextColor(inRange ? 0xFF03A328 : 0xFFFF0000);
        }

        view = v.findViewById(R.id.attendance_sign_position_p);
        final int p_w = view.getWidth();
        final int p_h = view.getHeight();

        view = v.findViewById(R.id.attendance_sign_location);
        final int l_w = view.getWidth() / 2;
        final int l_h = view.getHeight() / 2;

        view = v.findViewById(R.id.attendance_sign_position);
        final int m_w = view.getWidth();
        final int m_h = view.getHeight();

        // Until all three views have been measured, layout retries every 100 ms instead of placing
        // the marker with zero sizes.
        if (m_w == 0 || m_h == 0 || l_w == 0 || l_h == 0 || p_w == 0 || p_h == 0) {
            v.postDelayed(this::layoutMarker, 100);
            return;
        }

        final RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

        // Scale: 2000 m maps to the full radius, so 1000 m gives r = 0.5, and anything beyond 2000
        // m stays on the edge.
        double r = this.distanceMeters / 2000;
        if (r > 1) {
            r = 1;
        }
        if (r < 0) {
            r = 0;
        }

        // Converts a compass bearing (clockwise from north) to a math angle (counter-clockwise
        // from east): bearing 90 gives alpha 0, so x = r·outer and y = 0, moving the marker right;
        // bearing 0 gives alpha 90, moving it up.
        double alpha = 90 - this.bearing;
        alpha = Math.toRadians(alpha);

        // The radius used is half of the smaller side of the location view.
        final double outer = l_w < l_h ? l_w : l_h;
        final double x = r * outer * Math.cos(alpha);
        final double y = r * outer * Math.sin(alpha);

        // Centres the marker horizontally in the parent, then shifts it by x.
        l.leftMargin = ((p_w - m_w) / 2) + (int) (x);

        // 把中心点抬高
        l.topMargin = p_h / 2 - (int) (0.92 * m_h) - (int) (y);
        view.setLayoutParams(l);
    }

    private void drawBufferCircle(View v) {
        View view = v.findViewById(R.id.attendance_sign_location);
        final int l_w = view.getWidth() / 2;
        final int l_h = view.getHeight() / 2;
        // 按缓冲范围绘制圆圈
        view = v.findViewById(R.id.real_buffer);
        if (view instanceof ImageView) {
            final ImageView real_buffer = (ImageView) view;
            final Double buffer = checkpoint.getDistance();
            if (null == buffer) {
                return;
            }
            // Diameter is buffer/1000 of the radius, so the circle's radius is buffer/2000 of it,
            // the same scale layoutMarker uses: with outer 200 px, a 500 m buffer gives a 100 px
            // bitmap (radius 50), exactly where the marker sits at 500 m.
            double r = buffer / 1000;
            final double outer = l_w < l_h ? l_w : l_h;
            final int size = (int) (r * outer);
            // A size of zero, as when the view is not yet measured, produces no bitmap, so the
            // image keeps its previous content.
            final Bitmap b = size > 0 ? this.createCircleBitmap(size, Color.RED) : null;
            if (null != b) {
                real_buffer.setImageBitmap(b);
            }
        }
    }

    /**
     * The checkpoint must be supplied here; onCreateView skips binding and repository setup when
     * it is null.
     */
    public static PatrolCheckpointRecordNavigationFragment newStance(PatrolCheckpoint checkpoint) {
        final PatrolCheckpointRecordNavigationFragment result = new PatrolCheckpointRecordNavigationFragment();
        result.checkpoint = checkpoint;
        return result;
    }

    /**
     * The circle is inscribed in a side × side bitmap, with radius side / 2 and a 2 px stroke
     * on a transparent background.
     */
    public Bitmap createCircleBitmap(int side, int color) {
        // ARGB_4444 keeps an alpha channel, so the area outside the stroke stays transparent.
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.save();
        Paint paint = new Paint();

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(2);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);

        paint.setStyle(Paint.Style.FILL);
        return bitmap;
    }

    @Override
    public SyncRecordStore checkSync() {
        if (null == entitySync) {
            this.entitySync = BaseFragment.entitySync(apiImplContext());
        }
        return entitySync;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_patrol_checkpoint_record_navigation, container, false);
        if (null != checkpoint) {
            bindView(v);
            initRepositories();
        }
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        locationListener.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An interval of 0 and a minimum distance of 0 request every update; the listener is
        // stopped again in onPause.
        locationListener.startWithInterval(apiImplContext(), 0L, 0.0F);
    }
}
