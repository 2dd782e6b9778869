/*
 * Map button that shows or hides a track playback panel and drives a shared TrackPlayback. The
 * first click that finds no panel inflates it, fills startTimes and endTimes from the clock, and
 * wires the date and time pickers and the start, end, pause, step and close controls; later clicks
 * only toggle the panel's visibility. The start button parses the two arrays into a range and
 * restarts playback. The PatrolRecorder listener registered on each click posts every callback to
 * the anchor view, so toasts, camera moves and seek bar updates run on that view's UI thread.
 */
package com.apps.lifecycle;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.rallatra.patrol.PatrolRecorder;
import com.rallatra.patrol.TrackPlayback;
import com.apps.lifecycle.AuthChecker.HttpMethod;
import com.dranotix.android.patrol.R;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import org.locationtech.jts.geom.Coordinate;

@ApiImpl(api=InfoWindow.class, name=TrackPolylineButton.BUTTON_NAME)
public class TrackPolylineButton extends ViewEventAdapter {

	public final static String BUTTON_NAME = "TrackPolylineMapViewButton";
	/**
	 * Slot 0 holds the date as year-month-day and slot 1 the time with a leading space, neither
	 * zero-padded (minute 5 is written ":5"); applyTimeRange joins the two slots into one string.
	 */
	public String[] startTimes = new String[2];
	public String[] endTimes = new String[2];
	public TrackPlayback trackPlayer = null;
	/**
	 * Cached by findSeekBar and looked up again when the panel's root view changes.
	 */
	public SeekBar trackRunSeekBar;
	
	@Override
	public String getName() {
		return BUTTON_NAME;
	}

	@Override
	public Bitmap getBitmap() {
		return decodeResource(R.drawable.map_my_track_back_run);
	}

	@Override
	public String getLabel() {
		return getString(R.string.map_track_line_helper);
	}

	@Override
	public String getToolTip() {
		return getString(R.string.map_track_line_helper_tips);
	}

	@Override
	public boolean isAuthorized() {
		return isAuthorized("patrolLocations", HttpMethod.GET);
	}

	@Override
	public void onViewClick(final MapContainer container, final View anchor) {
		if(!ensureTrackPlayer()) return;
		Fragment fragment = container.getFragment();
		final View rootView = fragment.getView();	
		if(rootView==null)return;
		final Activity activity = fragment.getActivity();
		if(activity==null)return;
		
		// Each click registers a new listener object, so started, lastTimestamp and repeatCount
		// begin from their defaults and the first drawn point zooms rather than pans.
		trackPlayer.setPlaybackListener(new PatrolRecorder() {
			public boolean started = false;
			public Timestamp lastTimestamp;
			public int repeatCount;
			public Timestamp startTime;
			public Timestamp endTime;
			@Override
			public void start() {
				anchor.post(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(anchor.getContext(), anchor.getContext().getText(R.string.map_track_draw_isnull), Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			@Override
			public void recordRange(final Timestamp startTime,final Timestamp endTime) {
				this.startTime = startTime;
				this.endTime = endTime;
				anchor.post(new Runnable(){
					@Override
					public void run() {
						onDrawStart(anchor,endTime,startTime,rootView);
					}
				});
			}

			private void onDrawStart(View anchor,Timestamp endTime, Timestamp startTime,View rootView) {
				Toast.makeText(anchor.getContext(), anchor.getContext().getText(R.string.map_track_draw_start), Toast.LENGTH_SHORT).show();
				if(endTime != null && startTime != null){
					// The seek bar maximum is the range length in whole seconds; a two-hour range
					// gives 7200.
					applySeekBarStatic(TrackPolylineButton.this, rootView, true, (int)((endTime.getTime()-startTime.getTime())/1000L));
				}
			}
			
			@Override
			public void record(final Coordinate point,final  Timestamp timestamp) {
				int index;
				int repeat;
				if(lastTimestamp != null && lastTimestamp.equals(timestamp)){
					// In the repeated-timestamp branch, a point that arrives with no range set is
					// dropped.
					if(startTime == null) return;
					index = (int)((lastTimestamp.getTime()-startTime.getTime())/1000L);
					repeat = repeatCount;
					repeatCount++;
				}else{
					lastTimestamp = timestamp;
					repeatCount = 0;
					index = (int)((timestamp.getTime()-startTime.getTime())/1000L);
					repeat = repeatCount;
				}
				final int pos = index+repeat;
				anchor.post(new Runnable(){
					@Override
					public void run() {
						drawPoint(container,point,rootView,pos);
					}
				});
			}

			private void drawPoint(MapContainer tu,Coordinate point, View rootView,int pos) {
				// The first point only zooms the camera to it at 100.0; each later point pans and
				// moves the seek bar to its position.
				if(started){
					tu.getMap().getCameraUpdater().moveTo(new TrackPointCoordinateA(point));
					applySeekBarStatic(TrackPolylineButton.this, rootView, false, pos);
				}else{
					started = true;
					tu.getMap().getCameraUpdater().moveToZoom(new TrackPointCoordinateB(point), 100.0);
				}
			};
	
			@Override
			public void end() {
				anchor.post(new Runnable(){
					@Override
					public void run() {
						onDrawEnd(anchor,rootView);
					}
				});
			}
	
			private void onDrawEnd(View anchor, View rootView) {
				Toast.makeText(anchor.getContext(), anchor.getContext().getText(R.string.map_track_draw_end), Toast.LENGTH_SHORT).show();
				// Progress is set to the same seconds value recordRange used as the maximum, so
				// the bar shows the run as complete.
				if(endTime != null&&startTime != null){
					applySeekBarStatic(TrackPolylineButton.this, rootView, false, (int)((endTime.getTime()-startTime.getTime())/1000L));
				}
			}

			@Override
			public void stop() {
				anchor.post(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(anchor.getContext(), anchor.getContext().getText(R.string.map_track_draw_stop), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		// When the panel already exists it is only shown or hidden; its listeners were attached
		// when this button inflated it.
		View child = rootView.findViewById(R.id.map_track_control);
		if (child != null) {
			child.setVisibility(child.getVisibility() != View.VISIBLE ? View.VISIBLE:View.GONE); 
		}else if(rootView instanceof ViewGroup){
			ViewGroup viewGroup = (ViewGroup) rootView;
			// With attachToRoot true, inflate returns rootView itself, so the lookups below search
			// the whole fragment view.
			View view = activity.getLayoutInflater().inflate(R.layout.map_track_control, viewGroup, true);
			View startDate = view.findViewById(R.id.track_line_draw_date);
			if(startDate instanceof TextView){
				TextView startDateText = (TextView)startDate;
				startDateText.setOnClickListener((View v)->{
					pickDateRange(v);
				});
				startDateText.post(()->{
					// The defaults are written in posted runnables, so the arrays are filled on a
					// later UI pass and not during inflation.
					initStartDate(startDateText);
				});
			}
			View jv = view.findViewById(R.id.track_line_start_time);
			if(jv instanceof TextView){
				TextView startTime = (TextView)jv;	
				startTime.setOnClickListener((View v)->{
					pickStartTime(v);
				});
				startTime.post(()->{
					initStartTime(startTime);
				});
			}
			jv = view.findViewById(R.id.track_line_end_time);
			if(jv instanceof TextView){
				TextView endTime = (TextView)jv;	
				endTime.setOnClickListener((View v)->{
					pickEndTime(v);
				});
				endTime.post(()->{
					initEndTime(endTime);
				});
			}
			jv = view.findViewById(R.id.track_line_start_draw_bt);
			if(jv instanceof ImageView){
				final ImageView startDraw = (ImageView)jv;
				startDraw.setOnClickListener((View v)->{
					applyTimeRange(activity,v);
				});
			}
			jv = view.findViewById(R.id.track_line_end_draw_bt);
			if(jv instanceof ImageView){
				final ImageView endDraw = (ImageView)jv;
				endDraw.setOnClickListener((View v)->{
					onEndDrawClick(v);
				});
			}
			jv = view.findViewById(R.id.track_line_stop_draw_bt);
			if(jv instanceof ImageView){
				final ImageView stopDraw = (ImageView)jv;
				stopDraw.setOnClickListener((View v)->{
					onStopDrawClick(v);
				});
			}
			
			jv = view.findViewById(R.id.track_line_step);
			if(jv instanceof SeekBar){
				SeekBar step = (SeekBar)jv;
				// The step ranges from 1 to 10; releasing at 0 snaps back to 1, and setStep is
				// called only when the touch ends.
				step.setMax(10);
				step.setProgress(1);
				step.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
					@Override
					public void onProgressChanged(SeekBar seekBar,  int progress,  boolean fromUser) {}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}
					@Override
					public void onStopTrackingTouch(SeekBar step) {
						int progress = step.getProgress();
						if(progress < 1){
							step.setProgress(1);
							progress = step.getProgress();
						}
						if(trackPlayer != null){
							trackPlayer.setStep(progress);
							Toast.makeText(anchor.getContext(), getStringRes(TrackPolylineButton.this,R.string.map_patrol_track_playback_speed)+progress+getStringResEnd(TrackPolylineButton.this,R.string.map_patrol_track_playback_speed_end), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			View closer = view.findViewById(R.id.map_track_run_call_close);
			if(closer != null){
				closer.setOnClickListener((View v)->{
					// The panel is looked up again from the fragment's current view rather than
					// through the inflated reference.
					fragment.getView().findViewById(R.id.map_track_control).setVisibility(View.GONE);
				});
			}
		}
	}

	/**
	 * Fetches the shared TrackPlayback once and keeps it for later clicks.
	 */
	private boolean ensureTrackPlayer() {
		if(trackPlayer==null){
			trackPlayer = TrackPlayback.getInstance(mApiImplContext);
		}
		return true;
	}

	/**
	 * Parses date plus time in the default time zone; a ParseException, such as from a slot still
	 * null because its default has not been written, is only printed and playback is left
	 * unchanged. A start later than the end shows time_error; equal times are accepted.
	 */
	private void applyTimeRange(Activity activity,View anchor) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.ENGLISH);
		String startTimeStr = startTimes[0]+startTimes[1];
		Long startTimeInLong = 0L;
		Long endTimeInLong = 0L;
		String endTimeStr = endTimes[0]+endTimes[1];
		try {
			startTimeInLong = format.parse(startTimeStr).getTime();
			endTimeInLong = format.parse(endTimeStr).getTime();
			if(startTimeInLong > endTimeInLong){
				Toast.makeText(activity, activity.getText(R.string.time_error), Toast.LENGTH_SHORT).show();
				return;
			}
			if(trackPlayer != null){
				trackPlayer.setStartTime(startTimeInLong);
				trackPlayer.setEndTime(endTimeInLong);
				trackPlayer.restart();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void onEndDrawClick(View anchor) {
		if(trackPlayer != null){
			trackPlayer.stop();
		}
	}
	
	private void onStopDrawClick(View anchor) {
		if(trackPlayer != null){
			trackPlayer.pause();
		}
	}
	
	/**
	 * The max flag chooses between setting the bar's maximum and setting its progress; a missing
	 * root or seek bar makes this a no-op.
	 */
	private void applySeekBar(View rootView,boolean max,int postion){
		if(rootView==null)return;
		final SeekBar seekBar = findSeekBar(rootView);
		if(seekBar==null)return;
		if(max){
			seekBar.setMax(postion);
		}else{
			seekBar.setProgress(postion);
		}
	}
	
	private SeekBar findSeekBar(View rootView){
		// A cached bar whose window root differs from rootView's is discarded and looked up again.
		if(trackRunSeekBar == null || trackRunSeekBar.getRootView() != rootView.getRootView()){
			trackRunSeekBar = (SeekBar)rootView.findViewById(R.id.track_line_run_time_seekbar);
		}
		return trackRunSeekBar;
	}
	
	private void pickDateRange(View anchor) {
		showDatePicker(anchor,startTimes,endTimes);
	}

	private void pickStartTime(View anchor) {
		showTimePicker(anchor,startTimes);
	}

	private void pickEndTime(View anchor) {
		showTimePicker(anchor,endTimes);
	}
	
	/**
	 * DatePicker months are 0-based, hence month+1; one picked date is written to both arrays, so
	 * a range always starts and ends on the same day.
	 */
	private void onDateSet(String[] startTimes, String[] endTimes, View anchor, DatePicker dateSelector,int year, int month, int day) {
		startTimes[0] = year+"-"+(month+1)+"-"+day;
		endTimes[0] = year+"-"+(month+1)+"-"+day;
		setTextIfNotNull((TextView)anchor,startTimes[0]);
	}
	
	private void initStartDate(TextView startDate) {
		Calendar calendar = Calendar.getInstance();
		startTimes[0] = calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH);
		endTimes[0] = startTimes[0] ;
		setTextIfNotNull(startDate,startTimes[0]);
	}
	
	private void initStartTime(TextView startTime) {
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// The default start is two hours before now, but hours 0 and 1 are left unchanged, so at
		// 1:30 the start and end both read " 1:30".
		if(hour >= 2){
			hour -= 2;
		}
		startTimes[1] = " "+hour+":"+calendar.get(Calendar.MINUTE);
		setTextIfNotNull(startTime,startTimes[1]);
	}
	
	private void initEndTime(TextView endTime) {
		Calendar calendar = Calendar.getInstance();
		endTimes[1] = " "+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE);
		setTextIfNotNull(endTime,endTimes[1]);
	}

	/**
	 * labels is either startTimes or endTimes, and only its time slot is replaced.
	 */
	private void onTimeSet(String[] labels,  View anchor, TimePicker timeSelector,  int hour, int minute) {
		labels[1] = " "+hour+":"+minute;
		setTextIfNotNull((TextView)anchor,labels[1]);
	}
	
	/**
	 * Only a null text is skipped; view itself must not be null.
	 */
	private void setTextIfNotNull(TextView view,String text) {
		if(text == null){
			return;
		}
		view.setText(text);
	}		

	/**
	 * A 24-hour picker that opens at the current time, whatever the label already shows.
	 */
	private void showTimePicker(View captorsGroup,String[] labels) {
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		TimePickerDialog timeSelector = new TimePickerDialog(captorsGroup.getContext(), (TimePicker group, int h, int m)->{
			onTimeSet(labels, captorsGroup, group, h, m);
		}, hour, minute, true);
		timeSelector.show();
	}
	
	private void showDatePicker(View captorsGroup,String[] startTimes,String[] endTimes) {
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog dateSelector = new DatePickerDialog(captorsGroup.getContext(),(DatePicker picker, int year, int monthOfYear, 
				int dayOfMonth)->{
			onDateSet(startTimes, endTimes,captorsGroup, picker, year, monthOfYear,dayOfMonth);
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dateSelector.show();
	}
	
	/**
	 * These static pass-throughs let the listener and its runnables reach instance methods; each
	 * delegates straight to the named method.
	 */
	public static String getStringRes(TrackPolylineButton trackPolyline, int resId) {
		return trackPolyline.getString(resId);
	}
	public static String getStringResEnd(TrackPolylineButton trackPolyline, int resId) {
		return trackPolyline.getString(resId);
	}
	public static void applySeekBarStatic(TrackPolylineButton trackPolyline, View rootView, boolean max, int postion) {
		trackPolyline.applySeekBar(rootView, max, postion);
	}
}
