/*
 * Screen for adding a point. newInstance packs a JTS point, symbol settings, label, time, accuracy
 * and comments into the argument bundle under fixed string keys, and onCreate reads them back
 * under the same keys. Each optional number is stored only when it is non-null, so an absent key
 * stands for null. Once the view state is restored, an update-position action is added to the
 * layout's action bar. The apply, cancel, stash and back-press hooks do no work and return fixed
 * values.
 */
package com.dranotix.android.gis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.apps.lifecycle.FragmentHost;
import org.locationtech.jts.geom.Point;
import com.dranotix.view.AppActionBar;

import java.sql.Timestamp;

public class PointAddFragment extends com.apps.lifecycle.BaseFragment implements FragmentHost.BackPressListener {
  /**
   * Key names here must match the ones onCreate looks up; renaming one side alone makes that value
   * read as absent. The geometry goes in through putSerializable, so the Point must survive Java
   * serialization.
   */
  public static PointAddFragment newInstance(Point geometry, String symbolFamily, Integer symbolIcon, Integer symbolSize, Integer symbolColor, String label, Timestamp timestamp, Float accuracy, String comments) {
    PointAddFragment fragment = new PointAddFragment();
    Bundle arguments = new Bundle();
    arguments.putSerializable("Geometry", geometry);
    arguments.putString("SymbolFamily", symbolFamily);
    if (symbolIcon != null) {
      arguments.putInt("SymbolIcon", symbolIcon);
    }
    if (symbolSize != null) {
      arguments.putInt("SymbolSize", symbolSize);
    }
    if (symbolColor != null) {
      arguments.putInt("SymbolColor", symbolColor);
    }
    arguments.putString("Label", label);
    // Stored as epoch milliseconds from getTime. A Timestamp of 1000 ms is stored as 1000L, and
    // onCreate rebuilds it with that same millisecond value.
    if (timestamp != null) {
      arguments.putLong("Timestamp", timestamp.getTime());
    }
    if (accuracy != null) {
      arguments.putFloat("Accuracy", accuracy);
    }
    arguments.putString("Comments", comments);
    fragment.setArguments(arguments);
    return fragment;
  }

  private void onUpdatePositionClick(View view) {
    getActivity();
  }

  /**
   * apply, cancel and stash each return true and change no state.
   */
  @Override
  public boolean apply() {
    return true;
  }

  @Override
  public boolean cancel() {
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments are null when the fragment was made without newInstance; in that case nothing is
    // read.
    Bundle arguments = getArguments();
    if (arguments != null) {
      Timestamp timestamp;
      // containsKey tells an absent optional value from a stored zero, since Bundle getInt and
      // getFloat return 0 for missing keys.
      if (arguments.containsKey("Geometry")) {
        Point geometry = (Point) arguments.getSerializable("Geometry");
      }
      if (arguments.containsKey("SymbolFamily")) {
        arguments.getString("SymbolFamily");
      }
      if (arguments.containsKey("SymbolIcon")) {
        arguments.getInt("SymbolIcon");
      }
      if (arguments.containsKey("SymbolSize")) {
        arguments.getInt("SymbolSize");
      }
      if (arguments.containsKey("SymbolColor")) {
        arguments.getInt("SymbolColor");
      }
      if (arguments.containsKey("Label")) {
        arguments.getString("Label");
      }
      if (arguments.containsKey("Timestamp")) {
        timestamp = new Timestamp(arguments.getLong("Timestamp"));
      }
      if (arguments.containsKey("Accuracy")) {
        arguments.getFloat("Accuracy");
      }
      if (arguments.containsKey("Comments")) {
        arguments.getString("Comments");
      }
    }
  }

  @Override
  public boolean onBackPressed() {
    return false;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_add_point, container, false);
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    // This runs after onCreateView, so getView() returns the inflated layout that holds the action
    // bar. The local lets the lambda call the private handler on this instance.
    PointAddFragment fragment = this;
    ((AppActionBar) getView().findViewById(R.id.action_bar)).addAction(R.string.add_point_update_position, view -> fragment.onUpdatePositionClick(view));
  }

  @Override
  public boolean stash() {
    return true;
  }
}
