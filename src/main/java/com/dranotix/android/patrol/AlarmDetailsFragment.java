/*
 * Shows one patrol alarm read-only in a detail layout: its coordinates, time, signer, attached
 * media grid, note, code and upload state. setAlarm supplies the alarm and forester beforehand.
 * onActivityCreated fetches the formatter, sync record store and media store from the API context
 * and then calls updateView. updateView fills each widget only if it exists with the expected
 * type. Media are looked up lazily by syncId through one iterator that the grid adapter and the
 * gallery opened on a tap both receive.
 */
package com.dranotix.android.patrol;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.rallatra.patrol.DeletableGridAdapter;
import com.rallatra.patrol.PatrolAlarm;
import com.rallatra.patrol.PatrolMedia;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.SyncState;
import com.apps.lifecycle.ValueFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class AlarmDetailsFragment extends com.apps.lifecycle.BaseFragment {
	/**
	 * Set only by setAlarm; while it is null, updateView returns without touching the view.
	 */
	public PatrolAlarm alarm;
	public AuthRequestInfo forester;

	public ValueFormatter formatter;
	public SyncRecordStore syncService;
	public EntityStore<PatrolMedia> mediaRepository;

	public AlarmDetailsFragment() {}

	public void updateView() {
		final View view = getView();
		if (view == null) return;

		final PatrolAlarm alarm = this.alarm;
		if (alarm == null) return;

		// JTS X is shown as longitude and Y as latitude; with no point, both labels are blanked.
		final Point pt = alarm.location;
		{
			final View coord = view.findViewById(R.id.alarmdetails_Longitude);
			if (coord instanceof TextView) {
				((TextView) coord).setText(pt != null ? formatter.formatLongitude(pt.getX()) : "");
			}
		}
		{
			final View coord = view.findViewById(R.id.alarmdetails_Latitude);
			if (coord instanceof TextView) {
				((TextView) coord).setText(pt != null ? formatter.formatLatitude(pt.getY()) : "");
			}
		}
		{
			final View ts = view.findViewById(R.id.alarmdetails_DateTime);
			if (ts instanceof TextView) {
				((TextView) ts).setText(alarm.timestamp != null ? formatter.formatDateTime(alarm.timestamp) : "");
			}
		}
		{
			final View label = view.findViewById(R.id.alarmdetails_Forester);
			if (label instanceof TextView) {
				final TextView text = ((TextView) label);
				// The alarm's own signatory wins; otherwise the forester's username is used, and a
				// null username gives an empty label.
				final String name = alarm.signatory;
				if (name == null) {
					final String username = forester.getUsername();
					if (username == null) text.setText("");
					else text.setText(username);
				}
				else text.setText(name);
			}
		}
		{
			final View media = view.findViewById(R.id.alarmdetails_gridView);
			if (media instanceof GridView) {
				final GridView gridView = (GridView) media;
				// The ids are copied into a fresh list, so a null id collection just yields an
				// empty grid.
				final List<UUID> ids = new ArrayList<>();
				if (alarm.getAssignedIds() != null) ids.addAll(alarm.getAssignedIds());
				// Each next() call does one store lookup by "syncId" for the id at index and then
				// advances; past the end it returns null instead of throwing. Because the adapter
				// and the gallery get this same instance, they share its index.
				final Iterator<PatrolMedia> iter = new Iterator<PatrolMedia>() {
					int index = 0;
					@Override
					public boolean hasNext() {
						return ids.size() > index;
					}
					@Override
					public PatrolMedia next() {
						final PatrolMedia value;
						if (ids.size() > index) {
							value = mediaRepository.findBy("syncId", ids.get(index));
							index++;
						}
						else value = null;
						return value;
					}
				};
				final DeletableGridAdapter gridAdapter = new DeletableGridAdapter(iter, null);
				gridView.setAdapter(gridAdapter);

				// The clicked grid position is handed to the gallery together with the shared
				// iterator.
				gridView.setOnItemClickListener((parent, view1, position, id) -> openMediaGallery(iter, parent, view1, position, id));
			}
		}
		{
			final View comments = view.findViewById(R.id.alarmdetails_Comments);
			if (comments instanceof TextView) {
				final String note = alarm.note;
				if (note != null) ((TextView) comments).setText(note);
				else ((TextView) comments).setText("");
			}
		}
		{
			final View type = view.findViewById(R.id.alarmdetails_Type);
			if (type instanceof TextView) {
				final String code6 = alarm.getCode();
				if (code6 != null) ((TextView) type).setText(code6);
				else ((TextView) type).setText("");
			}
		}
		{
			final View tv = view.findViewById(R.id.alarmdetails_uploadResult);
			if (tv instanceof TextView) {
				final TextView textView = (TextView) tv;
				// 告警信息是否发送过
				boolean sended = alarm.sync != null;
				if (!sended) {
					final Long syncId = alarm.syncTaskId;
					// Returning here leaves the label's earlier text and colour untouched.
					if (syncId == null) return; // 未初始化
					final SyncRecord record = syncService.get(syncId);
					// When the store has no record for the id, control falls through to the blue
					// "uploaded" label below.
					if (record != null) {
						final SyncState status = record.getStatus();
						final SyncError error = record.getError();
						if (status == null) {
							textView.setText(""); // 数据有问题
							return;
						}
						// Only status SYNC together with error SUCCEEDED counts as sent. For
						// example, SYNC with any other error shows the "uploading" text in red.
						sended = status == SyncState.SYNC && error == SyncError.SUCCEEDED;

						if (!sended) {
							int labelId;
							if (status == SyncState.SYNC) {
								labelId = R.string.Uploading;
							}
							else if (status == SyncState.WAIT) {
								labelId = R.string.UploadWait;
							}
							else labelId = R.string.WaitUpload;
							textView.setText(labelId);
							textView.setTextColor(Color.RED); // 未发送
							return;
						}
					}
				}
				textView.setText(R.string.Uploaded);
				textView.setTextColor(Color.BLUE); // 已发送
			}
		}
	}
	/**
	 * Builds the gallery over the same iterator, starting at the clicked position, and loads it
	 * through loadFragment with the flag set to true.
	 */
	private void openMediaGallery(Iterator<PatrolMedia> iter, AdapterView parent, View view1, int position, long id) {
		// 切换Fragment
		final PatrolMediaGalleryFragment fragment = new PatrolMediaGalleryFragment();
		fragment.setAdapter(iter, null, position);

		AlarmDetailsFragment.this.loadFragment(fragment, true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// updateView depends on these three services, so it must run only after they are assigned
		// here.
		final ApiImplContext config = apiImplContext();
		this.formatter = config.getApi(ValueFormatter.class);
		this.syncService = BaseFragment.entitySync(config);
		this.mediaRepository = BaseFragment.repository(config, PatrolMedia.class);

		updateView();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		final View view = inflater.inflate(R.layout.fragment_alarm_details, container, false);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only stores the references and does not redraw; for a fragment that is already shown, call
	 * updateView afterwards.
	 */
	public void setAlarm(final PatrolAlarm alarm, final AuthRequestInfo forester) {
		this.alarm = alarm;
		this.forester = forester;
	}

	/**
	 * stash, apply and cancel each return true unconditionally, since this screen holds no edits
	 * of its own.
	 */
	@Override
	public boolean stash() {
		return true;
	}
	@Override
	public boolean apply() {
		return true;
	}
	@Override
	public boolean cancel() {
		return true;
	}
}
