package com.dranotix.android.gis;

import android.view.View;
import android.widget.AdapterView;

import com.apps.lifecycle.ValueFormatter;

public class UnitSelectListener implements AdapterView.OnItemSelectedListener {
  public final ValueFormatter formatter;

  public UnitSelectListener(ValueFormatter valueFormatter) {
    formatter = valueFormatter;
  }

  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    if (formatter != null) {
      // Builds the area pattern as ",mmm " plus the quoted label, for example ",mmm '公顷'", the exact
      // text getAreaFormat and setupSpinner switch on.
      formatter.setAreaPattern(",mmm " + (String) adapterView.getItemAtPosition(i));
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView) {
  }
}
