/*
 * Shows a full-screen splash: an image from the assets directory, cropped to fill, with a centred
 * row of six stars near the bottom where one star lights up per tick. The constructor fixes
 * stopTime as elapsed realtime plus getDisplayMillis; onAttachedToWindow starts updateStars, which
 * reposts itself every getLoadingMillis until stopTime passes and then hides the view. stopTime
 * travels through SavedState so a recreated view keeps the original deadline instead of restarting
 * the countdown. getAssets, getDisplayMillis and getLoadingMillis are overridable hooks, and the
 * constructor already calls the first two.
 */
package com.dranotix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.apps.lifecycle.StringUtils4;

import java.io.IOException;
import java.io.InputStream;

/**
 * Define a splash to indicate the user wait for initialization.
 */
public class SplashView extends RelativeLayout {
	/**
	 * Each tick shows exactly one of these as star_on and the rest as star_off.
	 */
	public final ImageView[] starViews = new ImageView[6];
	public long stopTime;
	
	public SplashView(Context context) {
		super(context);
		
		long startTime = SystemClock.elapsedRealtime();
		// elapsedRealtime is monotonic, so wall-clock changes cannot move the deadline;
		// updateStars reads the same clock.
		stopTime = startTime + getDisplayMillis();
		
		// prepare splash
		{
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			InputStream istream = null;
			Bitmap bitmap = null;
			try {
				istream = getContext().getAssets().open(getAssets());
				bitmap = BitmapFactory.decodeStream(istream);
			} catch (Throwable e) {
				// a missing or broken splash image leaves the view empty
			} finally {
				// The stream is closed whether or not decoding succeeded; a close failure is only
				// logged.
				if (istream != null) {
					try {
						istream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			iv.setImageBitmap(bitmap);
			addView(iv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		
		// prepare stars
		{
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			View upper = new LinearLayout(context);
			// Zero-height rows weighted 9 above and 1 below split the spare height 9:1, placing
			// the star row about nine tenths down.
			linearLayout.addView(upper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 9));
			
			LinearLayout bottom = new LinearLayout(context);
			linearLayout.addView(bottom, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			bottom.setOrientation(LinearLayout.HORIZONTAL);

			View left = new LinearLayout(context);
			// Equal-weight spacers on both sides centre the stars horizontally.
			bottom.addView(left, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			
			for(int i = 0; i < starViews.length; ++i) {
				starViews[i] = new ImageView(context);
				starViews[i].setImageResource(android.R.drawable.star_off);
				bottom.addView(starViews[i], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			
			View right = new LinearLayout(context);
			bottom.addView(right, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

			View lower = new LinearLayout(context);
			linearLayout.addView(lower, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			
			addView(linearLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
	}
	
	private void updateStars() {
		long now = SystemClock.elapsedRealtime();
		long left = stopTime - now;
		// Once the deadline passes the view goes GONE and no further callback is posted, ending
		// the loop.
		if (left <= 0) {
			setVisibility(GONE);
			return;
		}
		
		// With 10000 ms left and 500 ms ticks, ticks = 20, 20 % 6 = 2, index = 3; at 9500 ms,
		// ticks = 19 and index = 4, so the lit star moves rightwards and wraps after the last.
		long ticks = left / getLoadingMillis();
		long index = starViews.length - (ticks % starViews.length) - 1;
		
		for(int i = 0; i < starViews.length; ++i) {
			if (index == i) starViews[i].setImageResource(android.R.drawable.star_on);
			else starViews[i].setImageResource(android.R.drawable.star_off);
		}
		
		// Reschedules itself on the view's message queue one tick later.
		postDelayed(() -> updateStars(), getLoadingMillis());
	}
	
	/**
	 * Returns the splash asset file name, located in the assets directory. By default it is splash.png.
	 */
	public String getAssets() {
		return "splash.png";
	}
	
	/**
	 * Returns the total display milliseconds. By default it is 10000(10 seconds).
	 */
	public long getDisplayMillis() {
		return 10000;
	}
	
	/**
	 * Returns the loading milliseconds for each tick. By default it is 500(0.5 second).
	 */
	public long getLoadingMillis() {
		return 500;
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// The loop starts only if the view is visible when attached.
		if (getVisibility() == VISIBLE) {
			updateStars();
		}
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		final SavedState state = new SavedState(superState);
		// Only stopTime is added to the superclass state.
		state.stopTime = this.stopTime;
		return state;
	}
	
	public static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}
			
			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
		/**
		 * The stop time in milliseconds 
		 */
		public long stopTime;
		
		/**
		 * Constructor called from {@link #CREATOR}
		 */
		public SavedState(Parcel in) {
			super(in);
			// Reads in the same order writeToParcel writes: superclass state, then the long.
			stopTime = in.readLong();
		}
		
		/**
		 * Constructor called from {@link SplashView#onSaveInstanceState()}
		 */
		public SavedState(Parcelable superState) {
			super(superState);
		}
		
		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeLong(stopTime);
		}
		
		@Override
		public String toString() {
			StringBuilder sb = StringUtils4.newBuilder("SplashView.SavedState{");
			// The identity hash in hex tells instances apart in logs.
			sb.append(Integer.toHexString(System.identityHashCode(this)));
			sb.append(" stopTime=").append(stopTime);
			sb.append("}");
			return sb.toString();
		}
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable p) {
		// The cast expects the state produced by this class's onSaveInstanceState.
		SavedState state = (SavedState) p;
		super.onRestoreInstanceState(state.getSuperState());
		
		// The restored deadline replaces the one the constructor computed.
		this.stopTime = state.stopTime;
	}
}
