/*
 * Map toolbar button that starts and finishes an area measurement run by PatrolController. In IDLE
 * or STOPPED a click binds the controller to the fragment's activity. In any other status the
 * click finishes the run: it stops at once when progress is zero, and otherwise shows the measured
 * area in a dialog whose buttons resume, discard, or stop and cache. All controller access goes
 * through getMeasurer.
 */
package com.apps.lifecycle;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import com.rallatra.patrol.PatrolController;
import com.dranotix.android.patrol.R;

@ApiImpl(api = InfoWindow.class, name = "PatrolMeasurementStartStopMapViewButton")
public class PatrolMeasureStartStopMapButton extends ViewEventAdapter {


	public PatrolController measurer;

	public PatrolController.PatrolListener observer;


	private void showAreaResult(Context context) {
		Measurer area = getMeasurer().getArea();
		double areaValue = area.getArea();
		String formated = formatArea(area.getArea());
		DialogBuilder.Builder builder = new DialogBuilder.Builder(context);
		builder.title = getString(R.string.MeasuresTips);
		// an area up to 1 is invalid and cannot be uploaded; up to 100 it is only flagged as too small
		if (areaValue >= 0.0 && areaValue <= 1.0) {
			builder.message = getString(R.string.AreaResultTips) + formated + getString(R.string.AreaInvalidTips);
			builder.positiveText = getString(R.string.ContinueToMeasureArea);
			builder.positiveListener = (di, i) -> resumeMeasure(di, i);
			builder.negativeText = getString(R.string.LoseMeasureArea);
			builder.negativeListener = (di, i) -> stopAndLose(di, i);
		} else {
			if (areaValue > 1.0 && areaValue <= 100.0) {
				builder.message = getString(R.string.AreaResultTips) + formated + getString(R.string.AreaTooSmallTips);
			} else {
				builder.message = getString(R.string.AreaResultTips) + formated;
			}
			builder.positiveText = getString(R.string.SureToUploadArea);
			// In this branch positive stops and caches, negative resumes and neutral stops and
			// cancels, a different mapping from the invalid-area branch above.
			builder.positiveListener = (di, i) -> stopAndCache(di, i);
			builder.negativeText = getString(R.string.ContinueToMeasureArea);
			builder.negativeListener = (di, i) -> resumeMeasure2(di, i);
			builder.neutralText = getString(R.string.LoseMeasureArea);
			builder.neutralListener = (di, i) -> stopAndCancel(di, i);
		}
		builder.create().show();
	}

	private void onMeasurerChanged(PatrolController m, Object status) {
		try {
			setChanged();
			notifyObservers();
		} catch (Exception e) {
		}
	}

	private PatrolController getMeasurer() {
		measurer = mApiImplContext.getApi(PatrolController.class);
		return measurer;
	}

	private void toggleMeasure(Context view) {
		// Zero progress skips the result dialog and stops the controller directly.
		if (getMeasurer().getProgress() == 0) {
			getMeasurer().stop();
		} else {
			showAreaResult(view);
		}
	}

	public void cacheMeasureArea() {
		// The failure dialog appears only when the controller reports it is not running; otherwise
		// the method returns without showing anything. Retry re-enters this method, and Lose leads
		// to showLoseConfirm.
		if (!getMeasurer().isRunning()) {
			DialogBuilder.Builder builder = new DialogBuilder.Builder(mApiImplContext.getContext());
			builder.title = getString(R.string.CacheFailed);
			builder.message = getString(R.string.CacheMeasureAreaFailedTips);
			builder.positiveText = getString(R.string.Retry);
			builder.positiveListener = (di, i) -> retryCache(di, i);
			builder.negativeText = getString(R.string.Lose);
			builder.negativeListener = (di, i) -> cancelAndLose(di, i);
			builder.create().show();
		}
	}

	private String formatArea(double area) {
		ValueFormatter formatter = mApiImplContext.getApi(ValueFormatter.class);
		return formatter.formatArea(area);
	}

	/**
	 * The buttons are reversed here: positive is "No" and goes back to caching, while negative is
	 * "Yes" and cancels the measurement before dismissing the dialog.
	 */
	private void showLoseConfirm() {
		Context context = mApiImplContext.getContext();
		DialogBuilder.Builder builder = new DialogBuilder.Builder(context);
		builder.title = getString(R.string.SureToLose);
		builder.message = getString(R.string.SureToLoseTips);
		builder.positiveText = getString(R.string.NO);
		builder.positiveListener = (di, i) -> cacheMeasureArea(di, i);
		builder.negativeText = getString(R.string.Yes);
		builder.negativeListener = (dialog, i) -> {
			getMeasurer().cancel();
			dialog.dismiss();
		};
		builder.create().show();
	}

	private void retryCache(DialogInterface di, int i) {
		// The running check is repeated before the current dialog is dismissed, so a repeated
		// failure opens its new dialog first.
		cacheMeasureArea();
		di.dismiss();
	}


	/**
	 * The cancel runs only when "Yes" is chosen in the confirmation.
	 */
	private void cancelAndLose(DialogInterface di, int i) {
		di.dismiss();
		showLoseConfirm();
	}

	private void stopAndLose(DialogInterface di, int i) {
		getMeasurer().stop();
		getMeasurer().cancel();
		di.dismiss();
	}

	private void resumeMeasure(DialogInterface di, int i) {
		// resumeMeasure2 performs the same steps for the valid-area dialog's negative button.
		getMeasurer().start();
		di.dismiss();
	}

	private void stopAndCache(DialogInterface di, int i) {
		// Stopping first means the isRunning check in cacheMeasureArea sees the stopped
		// controller.
		getMeasurer().stop();
		cacheMeasureArea();
		di.dismiss();
	}

	private void resumeMeasure2(DialogInterface di, int i) {
		getMeasurer().start();
		di.dismiss();
	}

	private void stopAndCancel(DialogInterface di, int i) {
		getMeasurer().stop();
		getMeasurer().cancel();
		di.dismiss();
	}

	private void cacheMeasureArea(DialogInterface di, int i) {

		// Reached from the "No" button of showLoseConfirm, returning to the cache check.
		cacheMeasureArea();
		di.dismiss();
	}

	@Override
	public Bitmap getBitmap() {
		int res;
		// measurer stays null until getMeasurer first runs, so before any show the start icon is
		// used.
		if (measurer != null) {
			switch (getMeasurer().getStatus()) {
				case PAUSED:
				case STARTED:
				case PATROL:
					// 测量中
					res = R.drawable.map_area_stop;
					break;
				case IDLE:
				case STOPPED:
				default:
					res = R.drawable.map_area_start;
			}
		} else res = R.drawable.map_area_start;
		return decodeResource(res);
	}

	@Override
	public String getLabel() {
		return getString(R.string.StartMeasure);
	}

	@Override
	public String getName() {
		return "PatrolMeasurementStartStopMapViewButton";
	}

	@Override
	public String getToolTip() {
		return getString(R.string.MeasuresTips);
	}

	@Override
	public boolean isAuthorized() {
		return isAuthorized("patrolMeasurements", AuthChecker.HttpMethod.POST);
	}

	@Override
	public void onViewClick(MapContainer mapContainer, View v) {
		super.onViewClick(mapContainer, v);
		// IDLE or STOPPED only binds the controller to the host activity here. Every other status,
		// PAUSED included, goes to toggleMeasure to finish the run.
		switch (getMeasurer().getStatus()) {
			case IDLE:
			case STOPPED:
				getMeasurer().bindActivity(mapContainer.getFragment().getActivity());
				break;
			default:
				toggleMeasure(mapContainer.getFragment().getContext());
				break;
		}
	}

	@Override
	public void onViewHide(MapContainer mapContainer, View v) {
		if (observer != null) {
			getMeasurer().unregisterObserver(observer);
			observer = null;
		}
		super.onViewHide(mapContainer, v);

	}

	@Override
	public void onViewShow(MapContainer mapContainer, View v) {
		super.onViewShow(mapContainer, v);
		getMeasurer().setPlan(mapContainer.getMap());
		// As in onViewHide, clearing observer lets each show register exactly one listener.
		if (observer == null) {
			observer = new MeasureObserver(this);
			getMeasurer().registerObserver(observer);
		}
		setChanged();
		notifyObservers();
	}
}
