/*
 * Lets the user define a spatial reference system from a name and a type. A spinner picks one of
 * seven editor child fragments shown in a frame, and the Sure button asks the current editor to
 * build the definition from the entered name. Each editor is created on first selection and kept
 * in its field, so switching types back and forth reuses it. Saving parses the result with
 * GeoTools, as an authority code or as WKT, and passes the CRS to resultListener. The automatic
 * editor's result is only passed on, while the other editors' text is also written to the file
 * CrsManager gives for the name.
 */
package com.apps.lifecycle;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dranotix.android.gnss.R;
import com.dranotix.view.AppActionBar;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.geotools.referencing.CRS;
import org.geotools.referencing.ReferencingFactoryFinder;

/**
 * 新建/编辑独立参考系统的页面
 *
 */
public class SystemEditFragment
        extends BaseFragment
        implements SrsmBaseFragment.SrsEditorListener
{
    /**
     * Fetched in onCreate. Supplies the cache file for saved definitions and is cleared after a
     * successful save.
     */
    public CrsManager storage;
    /**
     * The editor shown in the child frame. It stays null until the spinner first fires, and until
     * then Sure does nothing.
     */
    public SrsmBaseFragment currentEditor;
    /**
     * Only this editor gets this fragment as its listener, which lets it fill in the name field
     * through setSystemName.
     */
    public SrsmBaseFragment autoEditor;
    public SrsmBaseFragment geographicEditor;
    public SrsmBaseFragment projectedEditor;
    public SrsmBaseFragment localEditor;
    public SrsmBaseFragment compoundEditor;
    public SrsmBaseFragment geocentricEditor;
    public SrsmBaseFragment verticalEditor;

    /**
     * Receives the parsed CRS. When it is null, definitions are still built, and for the
     * non-automatic editors still written, but nothing is reported.
     */
    public CrsManager.CrsCallback resultListener;

    public SystemEditFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        storage = apiImplContext().getApi(CrsManager.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_system_edit, container, false);

        return ret;
    }

    /**
     * Rebuilds the Sure button and the spinner each time view state is restored. Selecting an item
     * calls onTypeSelected, which swaps the child editor.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        View mainView = getView();
        if (mainView != null) {
            ((AppActionBar) mainView.findViewById(R.id.edit_system_action_bar)).setRightButton(getString(R.string.Sure), this::onSave);
            Spinner spinner = (Spinner) mainView.findViewById(R.id.edit_system_type);
            // This list sets the spinner positions. onTypeSelected matches the label text rather
            // than the position, so reordering only changes the display.
            List<String> itemList = Arrays.asList(
                    getString(R.string.app_srsm_AutoFragment),
                    getString(R.string.app_srsm_GeogcsFragment),
                    getString(R.string.app_srsm_GeoccsFragment),
                    getString(R.string.app_srsm_ProjcsFragment),
                    getString(R.string.app_srsm_LocalFragment),
                    getString(R.string.app_srsm_CompoundFragment),
                    getString(R.string.app_srsm_VerticalFragment)
            );

            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    mainView.getContext(),
                    android.R.layout.simple_spinner_item,
                    itemList
            );
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SystemEditFragment.this.onTypeSelected((String) parent.getItemAtPosition(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Reselects the spinner entry whose label equals the title of the editor already
            // shown.
            if (currentEditor == null) {
                spinner.setSelection(0);
            } else {
                spinner.setSelection(itemList.indexOf(currentEditor.getTitle()));
            }
        }
    }

    /**
     * Maps the chosen label to its editor by comparing it with the string resources, creating the
     * editor on first use. An unknown label is ignored and the current editor stays.
     */
    private void onTypeSelected(String type)
    {
        SrsmBaseFragment selected;
        if (type.equals(getString(R.string.app_srsm_GeogcsFragment))) {
            if (geographicEditor == null) {
                geographicEditor = new GeographicSystemFragment();
            }
            selected = geographicEditor;
        } else if (type.equals(getString(R.string.app_srsm_ProjcsFragment))) {
            if (projectedEditor == null) {
                projectedEditor = new ProjcsFragment();
            }
            selected = projectedEditor;
        } else if (type.equals(getString(R.string.app_srsm_VerticalFragment))) {
            if (verticalEditor == null) {
                verticalEditor = new VerticalFragment();
            }
            selected = verticalEditor;
        } else if (type.equals(getString(R.string.app_srsm_LocalFragment))) {
            if (localEditor == null) {
                localEditor = new LocalCsFragment();
            }
            selected = localEditor;
        } else if (type.equals(getString(R.string.app_srsm_CompoundFragment))) {
            if (compoundEditor == null) {
                compoundEditor = new CompoundSrsFragment();
            }
            selected = compoundEditor;
        } else if (type.equals(getString(R.string.app_srsm_GeoccsFragment))) {
            if (geocentricEditor == null) {
                geocentricEditor = new GeocentricSystemFragment();
            }
            selected = geocentricEditor;
        } else if (type.equals(getString(R.string.app_srsm_AutoFragment))) {
            if (autoEditor == null) {
                autoEditor = new AutoFragment();
                autoEditor.editorListener = this;
            }
            selected = autoEditor;
        } else {
            return;
        }
        showEditor(selected);
    }

    /**
     * Both paths read the name, ask the current editor for its definition through buildWkt, and
     * stop without feedback when buildWkt returns null.
     */
    public void onSave(View v)
    {
        if (currentEditor == null) {
            return;
        }
        if (currentEditor instanceof AutoFragment) {
            try {
                View mainView = getView();
                TextView systemName = (TextView) mainView.findViewById(R.id.edit_system_name);
                String name = null;
                String srs = null;

                if (systemName != null) {
                    CharSequence sysName = systemName.getText();
                    // An empty name throws. Both branches print it and show it as a toast.
                    if (TextUtils.isEmpty(sysName)) {
                        throw new Exception("name is null");
                    }
                    name = sysName.toString();
                    srs = currentEditor.buildWkt(name);
                }

                if (srs == null) {
                    return;
                }

                if (resultListener != null) {
                    // Text starting with EPSG: or AUTO: is treated as an authority code and
                    // decoded by CRS.decode, for example "EPSG:4326". Anything else is parsed as
                    // WKT.
                    if (srs.startsWith("EPSG:") || srs.startsWith("AUTO:")) {
                        resultListener.onCrsSelected(CRS.decode(srs));
                    } else {
                        resultListener.onCrsSelected(
                                ReferencingFactoryFinder.getCRSFactory(null).createFromWKT(srs)
                        );
                    }
                }
                // Closes the page only after a successful parse, posted to run after this click
                // handler returns.
                v.post(this::onBackPress);
            } catch (Exception e) {
                e.printStackTrace();
                v.post(() -> showError(e));
            }
        } else {
            FileWriter outStream = null;
            try {
                View mainView = getView();
                TextView systemName = (TextView) mainView.findViewById(R.id.edit_system_name);
                String name = null;
                String srs = null;

                if (systemName != null) {
                    CharSequence sysName = systemName.getText();
                    if (TextUtils.isEmpty(sysName)) {
                        throw new Exception("name is null");
                    }
                    name = sysName.toString();
                    srs = currentEditor.buildWkt(name);
                }

                if (srs == null) {
                    return;
                }

                // The file for this name comes from CrsManager. If it is null, nothing is written,
                // but the definition is still parsed and reported.
                File outFile = storage.getCacheFile(name);
                if (outFile != null) {
                    // FileWriter truncates an existing file, so saving under the same name again
                    // replaces the earlier definition.
                    outStream = new FileWriter(outFile);
                    outStream.write(srs);
                    outStream.flush();
                }

                if (resultListener != null) {
                    if (srs.startsWith("EPSG:") || srs.startsWith("AUTO:")) {
                        resultListener.onCrsSelected(CRS.decode(srs));
                    } else {
                        resultListener.onCrsSelected(
                                ReferencingFactoryFinder.getCRSFactory(null).createFromWKT(srs)
                        );
                    }
                }
                // onSaved runs only when both the write and the parse succeeded.
                v.post(this::onSaved);
            } catch (Exception e) {
                e.printStackTrace();
                apiImplContext().debug(e);
                v.post(() -> showError(e));
            } finally {
                // The writer is closed here on both the success and the error paths.
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void showError(Exception ex)
    {
        Toast.makeText(getContext(), ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the CrsManager cache, pops this page and shows a success toast.
     */
    private void onSaved() {
        storage.clearCache();
        assert getFragmentManager() != null;
        getFragmentManager().popBackStack();
        Toast.makeText(getContext(), getString(R.string.Success), Toast.LENGTH_SHORT).show();
    }

    /**
     * Called back by the automatic editor to fill in the name field; ignored when the view no
     * longer exists.
     */
    @Override
    public void setSystemName(String name) {
        View mainView = getView();
        if (mainView != null) {
            ((EditText) mainView.findViewById(R.id.edit_system_name)).setText(name);
        }
    }

    /**
     * Sets currentEditor before the commit, so onSave already sees the new editor while the
     * replace transaction is still pending.
     */
    private void showEditor(SrsmBaseFragment fragment) {
        currentEditor = fragment;
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.srs_type_frame, fragment, null);
        transaction.commit();
    }

    public void onBackPress() {
        assert getFragmentManager() != null;
        getFragmentManager().popBackStack();
    }
}
