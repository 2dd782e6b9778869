/*
 * Loads coordinate-system settings from a private SharedPreferences file into an ellipsoid
 * spinner, numeric EditTexts and three checkboxes, tracks whether the user changed anything, and
 * saves the settings back. populateFields runs from onActivityCreated, once the inflated view
 * exists, and detaches the shared TextWatcher while it fills each field so that loading does not
 * count as an edit. apply first has writeFieldsToEditor parse the fields into an editor, commits
 * it, and only then calls buildWktAndSave, which reads the preferences (not the views) to build a
 * WKT string. The mHasModify flag is set by the watcher, the spinner and the checkbox listeners;
 * onBackPressed reads it, and apply or a confirmed cancel clears it.
 */
package com.dranotix.android.gnss;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.apps.lifecycle.BaseActivity;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.ValueFormatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;

public class SpatialReferenceSetupFragment extends BaseFragment
		implements FragmentHost.BackPressListener {
	/**
	 * Name of the preferences file. populateFields, apply and buildWktAndSave all open this same
	 * file, so the keys below must be read and written under it.
	 */
	public final static String SPS_NAME = "SpatialReferenceSetupFragment";
	/**
	 * Key for the generated WKT text that buildWktAndSave writes after each successful apply.
	 */
	public final static String SP_KEY_SPATIAL_REFERENCE = "SpatialReference";
	/**
	 * Stores the selected EllipsoidEntry.ellipsoidId as an int, not a spinner position; 28 is the
	 * default when nothing was saved.
	 */
	public final static String SP_KEY_SPATIAL_REFERENCE_ELLIPSOID = "CoordSys.Ellipsoid";

	public final static String SP_KEY_SPATIAL_REFERENCE_SHIFT_X = "CoordSys.ShiftX";
	public final static String SP_KEY_SPATIAL_REFERENCE_SHIFT_Y = "CoordSys.ShiftY";
	public final static String SP_KEY_SPATIAL_REFERENCE_SHIFT_Z = "CoordSys.ShiftZ";

	public final static String SP_KEY_SPATIAL_REFERENCE_ROTATE_X = "CoordSys.RotateX";
	public final static String SP_KEY_SPATIAL_REFERENCE_ROTATE_Y = "CoordSys.RotateY";
	public final static String SP_KEY_SPATIAL_REFERENCE_ROTATE_Z = "CoordSys.RotateZ";
	public final static String SP_KEY_SPATIAL_REFERENCE_SCALE_ADJUST = "CoordSys.ScaleAdjust";

	public final static String SP_KEY_SPATIAL_REFERENCE_OriginLongitude = "CoordSys.OriginLongitude";
	public final static String SP_KEY_SPATIAL_REFERENCE_OriginLatitude = "CoordSys.OriginLatitude";
	public final static String SP_KEY_SPATIAL_REFERENCE_ScaleFactor = "CoordSys.ScaleFactor";
	public final static String SP_KEY_SPATIAL_REFERENCE_FalseEasting = "CoordSys.FalseEasting";
	public final static String SP_KEY_SPATIAL_REFERENCE_FalseNorthing = "CoordSys.FalseNorthing";

	public final static String SP_KEY_SPATIAL_REFERENCE_A = "CoordSys.A";
	public final static String SP_KEY_SPATIAL_REFERENCE_B = "CoordSys.B";
	public final static String SP_KEY_SPATIAL_REFERENCE_C = "CoordSys.C";
	public final static String SP_KEY_SPATIAL_REFERENCE_D = "CoordSys.D";
	public final static String SP_KEY_SPATIAL_REFERENCE_E = "CoordSys.E";
	public final static String SP_KEY_SPATIAL_REFERENCE_F = "CoordSys.F";
	public final static String SP_KEY_SPATIAL_REFERENCE_ShiftA = "CoordSys.ShiftA";
	public final static String SP_KEY_SPATIAL_REFERENCE_SHIFT_F = "CoordSys.ShiftF";

	/**
	 * These three boolean keys mirror the checkboxes and decide which optional blocks
	 * buildWktAndSave emits.
	 */
	public final static String SP_KEY_SPATIAL_REFERENCE_HAS_7_PARAM = "CoordSys.Has7Param";
	public final static String SP_KEY_SPATIAL_REFERENCE_HasProjection = "CoordSys.HasProjection";
	public final static String SP_KEY_SPATIAL_REFERENCE_HasAffineTransform = "CoordSys.HasAffineTransform";

	/**
	 * Spinner item for one ellipsoid. It is an inner class because toString needs the enclosing
	 * fragment's activity to resolve nameResId, and ArrayAdapter shows each item's toString.
	 */
	public class EllipsoidEntry {
		public int nameResId;
		public int ellipsoidId;
		public float shiftA;
		public float shiftF;

		public EllipsoidEntry(int nameResId, int ellipsoidId, float shiftA, float shiftF) {
			this.nameResId = nameResId;
			this.ellipsoidId = ellipsoidId;
			this.shiftA = shiftA;
			this.shiftF = shiftF;
		}

		/**
		 * Equality uses only ellipsoidId, so a probe entry with any name and shift values finds
		 * the matching position through Vector.indexOf.
		 */
		@Override
		public boolean equals(Object o) {
			// Object.equals here is an identity check, the quick path for the same instance.
			if (super.equals(o)) {
				return true;
			} else {
				if (!(o instanceof EllipsoidEntry)) {
					return false;
				} else {
					return ((EllipsoidEntry) o).ellipsoidId == this.ellipsoidId;
				}
			}
		}

		/**
		 * Returns the id so that entries equal under equals also have equal hash codes.
		 */
		@Override
		public int hashCode() {
			return this.ellipsoidId;
		}

		@Override
		public String toString() {
			// When the fragment is detached there is no Resources to read, so the item shows as an
			// empty label.
			Activity activity = SpatialReferenceSetupFragment.this.getActivity();
			if (activity == null) {
				return "";
			}

			return activity.getResources().getString(nameResId);
		}
	}

	/**
	 * Pairs a view id with a preference key. defaultValue is read only when loading; the
	 * two-argument constructor leaves it at 0.0f.
	 */
	public static class FieldBinding {
		public int viewId;
		public String prefKey;
		public float defaultValue;

		public FieldBinding(int viewId, String prefKey) {
			this.viewId = viewId;
			this.prefKey = prefKey;
		}

		public FieldBinding(int viewId, String prefKey, float defaultValue) {
			this.viewId = viewId;
			this.prefKey = prefKey;
			this.defaultValue = defaultValue;
		}
	}

	/**
	 * Unsaved-changes flag. While it is true, a back press shows the discard dialog instead of
	 * leaving.
	 */
	public boolean mHasModify = false;
	/**
	 * One watcher instance is shared by every EditText. Callers remove it before setText and add
	 * it again afterwards, so only typing by the user sets mHasModify.
	 */
	public TextWatcher mHasModifyTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mHasModify = true;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Asks whether to discard edits. OK goes to onCancelConfirmed; Cancel only closes the dialog
	 * and leaves mHasModify set.
	 */
	@Override
	public void showCancelDialog() {
		DialogBuilder.Builder builder = new DialogBuilder.Builder(getActivity());
		builder.message = getString(R.string.CancelTips);
		builder.positiveText = getString(android.R.string.ok);
		builder.positiveListener = (dialog, which) -> onCancelConfirmed(dialog, which);
		builder.negativeText = getString(android.R.string.cancel);
		builder.negativeListener = (dialog, which) -> dialog.dismiss();
		builder.create().show();
	}

	/**
	 * Fills every control from the preferences file and wires the listeners. It needs both the
	 * activity and the root view, and returns without doing anything if either is missing.
	 */
	private void populateFields() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		View rootView = getView();
		if (rootView == null) {
			return;
		}

		SharedPreferences sp = activity.getSharedPreferences(SPS_NAME, Activity.MODE_PRIVATE);
		int spInt;
		float spFloat;

		// ellipsoid id 0 is the user-defined entry, whose shifts stay editable
		final Vector<EllipsoidEntry> entryVector = new Vector<>();
		// List order fixes the spinner positions, and the last entry also serves as the fallback
		// for ids that are not in the list.
		entryVector.add(new EllipsoidEntry(R.string.EarthWGS84, 28, 0, 0));
		entryVector.add(new EllipsoidEntry(R.string.EarthBJ54, 3, -108.0F, 4.8079e-07F));
		entryVector.add(new EllipsoidEntry(R.string.EarthXiAn80, 31, -3.0F, 0.0F));
		entryVector.add(new EllipsoidEntry(R.string.EarthCGCS2000, 1024, 0, -1.7182318e-11F));
		entryVector.add(new EllipsoidEntry(R.string.EarthUSER, 0, 0, 0));

		View view = rootView.findViewById(R.id.set_CoordSys_Earth);
		if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;

			// The default 28 matches the first entry, so a fresh install starts on position 0.
			spInt = sp.getInt(SP_KEY_SPATIAL_REFERENCE_ELLIPSOID, 28);
			// The probe's name and shifts are ignored by equals. Example: a stored id of 31
			// matches the third entry and gives index 2.
			int spinnerIdx = entryVector.indexOf(new EllipsoidEntry(0, spInt, 0, 0));
			// An id that is not in the list selects the last (user) entry and marks the form as
			// modified, so leaving asks before discarding.
			if (spinnerIdx == -1) {
				spinnerIdx = entryVector.size() - 1;
				mHasModify = true;
			}

			ArrayAdapter<EllipsoidEntry> adapter = new ArrayAdapter<>(activity,
					android.R.layout.simple_spinner_item, entryVector);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			// The listener compares against the loaded position, so the call to setSelection below
			// with this same index does not mark a change.
			final int initialIndex = spinnerIdx;
			spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (position != initialIndex) {
						mHasModify = true;
					}
					Spinner spinner = (Spinner) parent;

					EllipsoidEntry item = (EllipsoidEntry) spinner.getSelectedItem();

					int subViewResId;
					View subView;

					subViewResId = R.id.set_CoordSys_ShiftA_et;
					subView = rootView.findViewById(subViewResId);
					if (subView instanceof EditText) {
						EditText editText = (EditText) subView;
						// The user entry unlocks both shift fields and keeps whatever text they
						// hold. Any other entry locks them and writes that entry's fixed values
						// into them.
						if (item.ellipsoidId == 0) {
							editText.setEnabled(true);
						} else {
							editText.setEnabled(false);
							// At most 12 fraction digits, no grouping, and US symbols, so the
							// decimal point is always '.' and writeFieldsToEditor can parse the
							// text back with Float.parseFloat. Example: -108.0F shows as "-108".
							DecimalFormat f = new DecimalFormat("0.############", DecimalFormatSymbols.getInstance(Locale.US));
							// Detaching the watcher keeps these programmatic values from counting
							// as a user edit.
							editText.removeTextChangedListener(mHasModifyTextWatcher);
							editText.setText(f.format(item.shiftA));
							editText.addTextChangedListener(mHasModifyTextWatcher);
						}
					}

					subViewResId = R.id.set_CoordSys_ShiftF_et;
					subView = rootView.findViewById(subViewResId);
					if (subView instanceof EditText) {
						EditText editText = (EditText) subView;
						if (item.ellipsoidId == 0) {
							editText.setEnabled(true);
						} else {
							editText.setEnabled(false);
							DecimalFormat f = new DecimalFormat("0.############", DecimalFormatSymbols.getInstance(Locale.US));
							editText.removeTextChangedListener(mHasModifyTextWatcher);
							editText.setText(f.format(item.shiftF));
							editText.addTextChangedListener(mHasModifyTextWatcher);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// Losing the selection counts as a change, so leaving afterwards asks for
					// confirmation.
					mHasModify = true;
				}
			});
			// Selecting the loaded entry runs the listener above, which locks or unlocks the shift
			// fields to match it.
			spinner.setSelection(spinnerIdx);
		}

		// Fallbacks for keys never saved: the scale factor, A and E start at 1, the false easting
		// at 500000, and every other field at 0.
		final Vector<FieldBinding> fieldBindingVector = new Vector<>();
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_ShiftA_et, SP_KEY_SPATIAL_REFERENCE_ShiftA, 0));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_ShiftF_et, SP_KEY_SPATIAL_REFERENCE_SHIFT_F, 0));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_ShiftX_et, SP_KEY_SPATIAL_REFERENCE_SHIFT_X, 0));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_ShiftY_et, SP_KEY_SPATIAL_REFERENCE_SHIFT_Y, 0));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_ShiftZ_et, SP_KEY_SPATIAL_REFERENCE_SHIFT_Z, 0));

		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_RotateX_et, SP_KEY_SPATIAL_REFERENCE_ROTATE_X, 0));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_RotateY_et, SP_KEY_SPATIAL_REFERENCE_ROTATE_Y, 0));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_RotateZ_et, SP_KEY_SPATIAL_REFERENCE_ROTATE_Z, 0));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_ScaleAdjust_et, SP_KEY_SPATIAL_REFERENCE_SCALE_ADJUST, 0));

		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_OriginLongitude_et, SP_KEY_SPATIAL_REFERENCE_OriginLongitude, 0));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_OriginLatitude_et, SP_KEY_SPATIAL_REFERENCE_OriginLatitude, 0));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_ScaleFactor_et, SP_KEY_SPATIAL_REFERENCE_ScaleFactor, 1));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_FalseEasting_et, SP_KEY_SPATIAL_REFERENCE_FalseEasting, 500000));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_FalseNorthing_et, SP_KEY_SPATIAL_REFERENCE_FalseNorthing, 0));

		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_A_et, SP_KEY_SPATIAL_REFERENCE_A, 1));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_B_et, SP_KEY_SPATIAL_REFERENCE_B, 0));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_C_et, SP_KEY_SPATIAL_REFERENCE_C, 0));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_D_et, SP_KEY_SPATIAL_REFERENCE_D, 0));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_E_et, SP_KEY_SPATIAL_REFERENCE_E, 1));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_F_et, SP_KEY_SPATIAL_REFERENCE_F, 0));

		// Each stored float is shown with the same pattern used for the shift fields, with the
		// watcher detached so that loading leaves mHasModify as it was.
		int i = 0;
		for (i = 0; i < fieldBindingVector.size(); ++i) {
			FieldBinding binding = fieldBindingVector.get(i);
			view = rootView.findViewById(binding.viewId);
			if (view instanceof EditText) {
				EditText editText = (EditText) view;
				spFloat = sp.getFloat(binding.prefKey, binding.defaultValue);
				DecimalFormat f = new DecimalFormat("0.############", DecimalFormatSymbols.getInstance(Locale.US));
				editText.removeTextChangedListener(mHasModifyTextWatcher);
				editText.setText(f.format(spFloat));
				editText.addTextChangedListener(mHasModifyTextWatcher);
			}
		}

		// Each box is set to the inverse of the stored state; performClick toggles it back
		// and runs the listener, which shows or hides the matching layout.
		view = rootView.findViewById(R.id.set_CoordSys_Has7Param);
		if (view instanceof CheckBox) {
			CheckBox checkBox = (CheckBox) view;
			// The stored state is captured in the lambda. The listener compares each new checked
			// state against it, so a box flagged as changed is one that differs from what was
			// saved.
			boolean spBool = sp.getBoolean(SP_KEY_SPATIAL_REFERENCE_HAS_7_PARAM, false);
			boolean hasModify = !spBool;
			checkBox.setChecked(hasModify);
			checkBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) ->
							updateHas7ParamLayout(rootView, spBool, buttonView, isChecked)
			);
			// Example: stored true → box set to false → the click toggles it to true → the layout
			// becomes VISIBLE, and mHasModify is unchanged because true equals the stored state.
			checkBox.performClick();
		}

		view = rootView.findViewById(R.id.set_CoordSys_HasProjection);
		if (view instanceof CheckBox) {
			CheckBox checkBox = (CheckBox) view;
			boolean spBool = sp.getBoolean(SP_KEY_SPATIAL_REFERENCE_HasProjection, false);
			boolean hasModify = !spBool;
			checkBox.setChecked(hasModify);
			checkBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) ->
					updateHasProjectionLayout(rootView, spBool, buttonView, isChecked)
			);
			checkBox.performClick();
		}

		view = rootView.findViewById(R.id.set_CoordSys_HasAffineTransform);
		if (view instanceof CheckBox) {
			CheckBox checkBox = (CheckBox) view;
			boolean spBool = sp.getBoolean(SP_KEY_SPATIAL_REFERENCE_HasAffineTransform, false);
			boolean hasModify = !spBool;
			checkBox.setChecked(hasModify);
			checkBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) ->
					updateHasAffineTransformLayout(rootView, spBool, buttonView, isChecked)
			);
			checkBox.performClick();
		}
	}

	/**
	 * Clears the flag before calling the activity's onBackPressed, so that a later onBackPressed
	 * on this fragment returns false instead of showing the dialog again.
	 */
	private void onCancelConfirmed(DialogInterface dialog, int which) {
		dialog.dismiss();
		mHasModify = false;
		BaseActivity activity = (BaseActivity) getActivity();
		if (activity != null) {
			activity.onBackPressed();
		}
	}

	/**
	 * Builds a WKT coordinate-system string from the values already in sp, so apply must commit
	 * the editor before calling it. The output is an optional PROJCS wrapper around a GEOGCS with
	 * DATUM, SPHEROID and TOWGS84, followed by an optional Transverse Mercator block.
	 */
	private void buildWktAndSave(SharedPreferences sp) {
		boolean spBool = false;

		/*
PROJCS["UserProj",
GEOGCS["UserGeogcs",
 DATUM["UserDatum",
  SPHEROID["UserSpheroid",6378137,298.257223563],
  TOWGS84[0,0,0,0,0,0,0]],
 PRIMEM["Greenwich",0],
 UNIT["Degree",0.0174532925199433],
 AXIS["Long",EAST],
 AXIS["Lat",NORTH]
],
PROJECTION["Transverse_Mercator"],
PARAMETER["latitude_of_origin",0],
PARAMETER["central_meridian",117],
PARAMETER["scale_factor",1],
PARAMETER["false_easting",500000],
PARAMETER["false_northing",0],
UNIT["Meter",1]
]
			 */
		StringBuilder builder = new StringBuilder();

		// The PROJCS prefix opened here is closed by the final "]" appended under the same flag
		// further down.
		spBool = sp.getBoolean(SP_KEY_SPATIAL_REFERENCE_HasProjection, false);
		if (spBool) {
			builder.append("PROJCS[\"UserProj\",");
		}

		builder.append("GEOGCS[\"UserGeogcs\",");

		// The do/while(false) runs exactly once and only groups the DATUM block.
		do {
			builder.append("DATUM[\"UserDatum\",");

			/*
SPHEROID["UserSpheroid",6378137,298.257223563]
			 */
			builder.append("SPHEROID[\"UserSpheroid\",");

			// The base semi-major axis is held as a float, which represents 6378137 exactly.
			// Subtracting ShiftA gives the target axis, e.g. BJ54's -108 yields 6378245.
			float spBase = (float) 6378137.0;
			// Flattening is handled as f, not 1/f: ShiftF is subtracted from f and the result is
			// inverted for output. Example: BJ54's 4.8079e-07 gives 0.00335281 − 0.00000048 ≈
			// 0.00335233, printed as about 298.3.
			float rev = (float) (1.0 / 298.257223563);

			float shiftA = sp.getFloat(SP_KEY_SPATIAL_REFERENCE_ShiftA, 0);
			spBase -= shiftA;
			builder.append(new DecimalFormat("0.############", DecimalFormatSymbols.getInstance(Locale.US)).format(spBase));

			builder.append(",");

			float shiftF = sp.getFloat(SP_KEY_SPATIAL_REFERENCE_SHIFT_F, 0);
			rev -= shiftF;
			builder.append(new DecimalFormat("0.############", DecimalFormatSymbols.getInstance(Locale.US)).format(1.0F / rev));

			builder.append("],");

			/*
TOWGS84[0,0,0,0,0,0,0]
			 */
			builder.append("TOWGS84[");

			float shiftX = sp.getFloat(SP_KEY_SPATIAL_REFERENCE_SHIFT_X, 0);
			builder.append(new DecimalFormat("0.############", DecimalFormatSymbols.getInstance(Locale.US)).format(shiftX));

			builder.append(",");

			float shiftY = sp.getFloat(SP_KEY_SPATIAL_REFERENCE_SHIFT_Y, 0);
			builder.append(new DecimalFormat("0.############", DecimalFormatSymbols.getInstance(Locale.US)).format(shiftY));

			builder.append(",");

			float shiftZ = sp.getFloat(SP_KEY_SPATIAL_REFERENCE_SHIFT_Z, 0);
			builder.append(new DecimalFormat("0.############", DecimalFormatSymbols.getInstance(Locale.US)).format(shiftZ));

			builder.append(",");

			spBool = sp.getBoolean(SP_KEY_SPATIAL_REFERENCE_HAS_7_PARAM, false);
			if (spBool) {
				float rotateX = sp.getFloat(SP_KEY_SPATIAL_REFERENCE_ROTATE_X, 0);
				builder.append(new DecimalFormat("0.############", DecimalFormatSymbols.getInstance(Locale.US)).format(rotateX));
				builder.append(",");

				float rotateY = sp.getFloat(SP_KEY_SPATIAL_REFERENCE_ROTATE_Y, 0);
				builder.append(new DecimalFormat("0.############", DecimalFormatSymbols.getInstance(Locale.US)).format(rotateY));
				builder.append(",");

				float rotateZ = sp.getFloat(SP_KEY_SPATIAL_REFERENCE_ROTATE_Z, 0);
				builder.append(new DecimalFormat("0.############", DecimalFormatSymbols.getInstance(Locale.US)).format(rotateZ));
			} else {
				builder.append(new DecimalFormat("0.############").format(0.0));
				builder.append(",");
				builder.append(new DecimalFormat("0.############").format(0.0));
				builder.append(",");
				builder.append(new DecimalFormat("0.############").format(0.0));
			}
			builder.append(",");

			float scaleAdjust = sp.getFloat(SP_KEY_SPATIAL_REFERENCE_SCALE_ADJUST, 0);
			builder.append(new DecimalFormat("0.############", DecimalFormatSymbols.getInstance(Locale.US)).format(scaleAdjust));

			// The first bracket closes TOWGS84 and the second closes DATUM.
			builder.append("]],");
		} while (false);

		// The prime meridian, the angular unit and the axis order are fixed text. The "]" after
		// the axes closes GEOGCS.
		builder.append("PRIMEM[\"Greenwich\",0],");
		builder.append("UNIT[\"Degree\",0.0174532925199433],");
		builder.append("AXIS[\"Long\",EAST],");
		builder.append("AXIS[\"Lat\",NORTH]");
		builder.append("]");

		spBool = sp.getBoolean(SP_KEY_SPATIAL_REFERENCE_HasProjection, false);
		if (spBool) {
			builder.append(",PROJECTION[\"Transverse_Mercator\"],");

			builder.append("PARAMETER[\"latitude_of_origin\",");
			float originLatitude = sp.getFloat(SP_KEY_SPATIAL_REFERENCE_OriginLatitude, 0);
			// %f with Locale.US always gives six decimals and a '.', e.g. a central meridian of
			// 117 becomes "117.000000".
			builder.append(String.format(Locale.US, "%f", originLatitude));
			builder.append("],");

			builder.append("PARAMETER[\"central_meridian\",");
			float originLongitude = sp.getFloat(SP_KEY_SPATIAL_REFERENCE_OriginLongitude, 0);
			builder.append(String.format(Locale.US, "%f", originLongitude));
			builder.append("],");

			builder.append("PARAMETER[\"scale_factor\",");
			float scaleFactor = sp.getFloat(SP_KEY_SPATIAL_REFERENCE_ScaleFactor, 1);
			builder.append(String.format(Locale.US, "%f", scaleFactor));
			builder.append("],");

			builder.append("PARAMETER[\"false_easting\",");
			float falseEasting = sp.getFloat(SP_KEY_SPATIAL_REFERENCE_FalseEasting, 500000);
			builder.append(String.format(Locale.US, "%f", falseEasting));
			builder.append("],");

			builder.append("PARAMETER[\"false_northing\",");
			float falseNorthing = sp.getFloat(SP_KEY_SPATIAL_REFERENCE_FalseNorthing, 0);
			builder.append(String.format(Locale.US, "%f", falseNorthing));
			builder.append("],");

			// The linear unit goes last inside PROJCS, after all five parameters.
			builder.append("UNIT[\"Meter\",1.0]");

			builder.append("]");
		}

		String wkt = builder.toString();
		String t = wkt;
		// The WKT is saved under SP_KEY_SPATIAL_REFERENCE with an asynchronous apply, in the same
		// file as the parameters.
		sp.edit().putString(SP_KEY_SPATIAL_REFERENCE, t).apply();

		// The new WKT also becomes the formatter's spatial reference when that API is available. The
		// debug log is written only when debug is enabled.
		ValueFormatter formatter = apiImplContext().getApi(ValueFormatter.class);
		if (formatter != null) {
			if (apiImplContext().isDebugEnabled()) {
				apiImplContext().debug(t);
			}
			formatter.setSpatialReference(t);
		}
	}

	/**
	 * Shows the parameter layout when checked and hides it (GONE) otherwise. Flags a change when
	 * isChecked differs from the stored state captured in populateFields.
	 */
	private void updateHas7ParamLayout(View rootView, boolean hasModify, CompoundButton buttonView, boolean isChecked) {
		boolean spBool = isChecked;
		View view;
		int subViewResId;

		subViewResId = R.id.set_CoordSys_Has7Param_layout;
		view = rootView.findViewById(subViewResId);
		if (view != null) {
			view.setVisibility(spBool ? View.VISIBLE : View.GONE);
		}
		if (spBool != hasModify) {
			mHasModify = true;
		}
	}

	/**
	 * Same rule as the 7-parameter handler, for the projection layout: VISIBLE when checked, GONE
	 * otherwise, and a change is flagged when the state differs from the saved one.
	 */
	private void updateHasProjectionLayout(View rootView, boolean hasModify, CompoundButton buttonView, boolean isChecked) {
		boolean spBool = isChecked;
		View view;
		int subViewResId;

		subViewResId = R.id.set_CoordSys_HasProjection_layout;
		view = rootView.findViewById(subViewResId);
		if (view != null) {
			view.setVisibility(spBool ? View.VISIBLE : View.GONE);
		}

		if (spBool != hasModify) {
			mHasModify = true;
		}
	}

	/**
	 * Same rule again, for the affine-transform layout.
	 */
	private void updateHasAffineTransformLayout(View rootView, boolean hasModify, CompoundButton buttonView, boolean isChecked) {
		boolean spBool = isChecked;
		View view;
		int subViewResId;

		subViewResId = R.id.set_CoordSys_HasAffineTransform_layout;
		view = rootView.findViewById(subViewResId);
		if (view != null) {
			view.setVisibility(spBool ? View.VISIBLE : View.GONE);
		}

		if (spBool != hasModify) {
			mHasModify = true;
		}
	}

	/**
	 * Copies every control into the editor without committing it. The first text that
	 * Float.parseFloat rejects (empty text included) gets focus, a toast is shown, and false is
	 * returned; the caller then discards the editor, so a partial write is never applied.
	 */
	private boolean writeFieldsToEditor(SharedPreferences.Editor editor) {
		BaseActivity activity = (BaseActivity) getActivity();
		if (activity == null) {
			return false;
		}
		View view = getView();
		if (view == null) {
			return false;
		}

		float spFloat;
		String spString;

		// The two-argument constructor is used because defaultValue matters only when loading.
		final Vector<FieldBinding> fieldBindingVector = new Vector<>();
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_ShiftA_et, SP_KEY_SPATIAL_REFERENCE_ShiftA));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_ShiftF_et, SP_KEY_SPATIAL_REFERENCE_SHIFT_F));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_ShiftX_et, SP_KEY_SPATIAL_REFERENCE_SHIFT_X));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_ShiftY_et, SP_KEY_SPATIAL_REFERENCE_SHIFT_Y));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_ShiftZ_et, SP_KEY_SPATIAL_REFERENCE_SHIFT_Z));

		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_RotateX_et, SP_KEY_SPATIAL_REFERENCE_ROTATE_X));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_RotateY_et, SP_KEY_SPATIAL_REFERENCE_ROTATE_Y));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_RotateZ_et, SP_KEY_SPATIAL_REFERENCE_ROTATE_Z));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_ScaleAdjust_et, SP_KEY_SPATIAL_REFERENCE_SCALE_ADJUST));

		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_OriginLongitude_et, SP_KEY_SPATIAL_REFERENCE_OriginLongitude));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_OriginLatitude_et, SP_KEY_SPATIAL_REFERENCE_OriginLatitude));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_ScaleFactor_et, SP_KEY_SPATIAL_REFERENCE_ScaleFactor));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_FalseEasting_et, SP_KEY_SPATIAL_REFERENCE_FalseEasting));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_FalseNorthing_et, SP_KEY_SPATIAL_REFERENCE_FalseNorthing));

		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_A_et, SP_KEY_SPATIAL_REFERENCE_A));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_B_et, SP_KEY_SPATIAL_REFERENCE_B));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_C_et, SP_KEY_SPATIAL_REFERENCE_C));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_D_et, SP_KEY_SPATIAL_REFERENCE_D));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_E_et, SP_KEY_SPATIAL_REFERENCE_E));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_F_et, SP_KEY_SPATIAL_REFERENCE_F));

		int i = 0;
		for (int n = 0; n < fieldBindingVector.size(); ++n) {
			FieldBinding binding = fieldBindingVector.get(n);
			View subView = view.findViewById(binding.viewId);
			if (subView instanceof EditText) {
				EditText editText = (EditText) subView;

				// Float.parseFloat accepts the '.' decimal text that populateFields writes, and
				// also forms such as "1e3".
				spString = editText.getText().toString();
				try {
					spFloat = Float.parseFloat(spString);
					editor.putFloat(binding.prefKey, spFloat);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					editText.requestFocus();
					Toast.makeText(activity, R.string.InputDoubleError, Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}

		// The saved value is the entry's ellipsoidId rather than its position, which
		// populateFields maps back to a position with indexOf.
		View subView = view.findViewById(R.id.set_CoordSys_Earth);
		if (subView instanceof Spinner) {
			Spinner spinner = (Spinner) subView;
			EllipsoidEntry item = (EllipsoidEntry) spinner.getSelectedItem();
			editor.putInt(SP_KEY_SPATIAL_REFERENCE_ELLIPSOID, item.ellipsoidId);
		}

		// The binding list is reused for the checkboxes, with viewId now pointing at each
		// CheckBox.
		fieldBindingVector.clear();
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_Has7Param, SP_KEY_SPATIAL_REFERENCE_HAS_7_PARAM));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_HasProjection, SP_KEY_SPATIAL_REFERENCE_HasProjection));
		fieldBindingVector.add(new FieldBinding(R.id.set_CoordSys_HasAffineTransform, SP_KEY_SPATIAL_REFERENCE_HasAffineTransform));

		for (i = 0; i < fieldBindingVector.size(); ++i) {
			FieldBinding binding = fieldBindingVector.get(i);
			subView = view.findViewById(binding.viewId);
			if (subView instanceof CheckBox) {
				CheckBox checkBox = (CheckBox) subView;

				boolean spBool = checkBox.isChecked();
				editor.putBoolean(binding.prefKey, spBool);
			}
		}

		return true;
	}

	@Override
	public boolean stash() {
		return true;
	}

	/**
	 * Returns false, with nothing committed and mHasModify left as it was, when the fragment is
	 * detached or any field fails to parse. On success the editor is applied before
	 * buildWktAndSave so that the builder reads the new values from sp.
	 */
	@Override
	public boolean apply() {
		Activity activity = getActivity();
		if (activity != null) {
			SharedPreferences sp = activity.getSharedPreferences(SPS_NAME, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			if (writeFieldsToEditor(editor)) {
				editor.apply();

				buildWktAndSave(sp);

				mHasModify = false;
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean cancel() {
		return true;
	}

	/**
	 * populateFields needs getView() to be non-null, which holds here because onCreateView has
	 * already returned the inflated layout.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		populateFields();
	}

	/**
	 * When there are unsaved edits, this opens the discard dialog and returns true; otherwise it
	 * returns false and leaves the press to the caller.
	 */
	@Override
	public boolean onBackPressed() {
		if (mHasModify) {
			showCancelDialog();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false, so the layout is returned unattached and the fragment
		// framework adds it to the container.
		View view = inflater.inflate(R.layout.fragment_coordinate_setup, container, false);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

	}
}
