/*
 * Lets the user pick an origin and a target coordinate reference system, a CSV file of origin
 * points and a target directory, then converts the points and writes them to a new CSV. A confirm
 * click runs loadOriginPoints on the shared GisWorker thread, which also builds the transform
 * field. The outcome message goes to a confirm dialog on the UI thread, and only a success message
 * lets Sure start convertAndSave back on the worker. The file paths are shared through the params
 * map, and dialogs are always built on the UI thread through the fragment view's post.
 */
package com.apps.lifecycle;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dranotix.android.gnss.R;
import com.dranotix.view.AppActionBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

public class CoordinateConversionFragment extends BaseFragment {

    /**
     * Set by the CRS picker callbacks. onCreateView shows a name and wires the detail button only
     * for a CRS that is already set, and loading refuses to run while either one is null.
     */
    public CoordinateReferenceSystem originCrs;
    public CoordinateReferenceSystem targetCrs;
    /**
     * Replaced on each conversion by showProgressDialog; updateProgress and finishProgress do
     * nothing while it is null.
     */
    public ProgressDialog progressDialog;
    public CoordinateTransformer api;
    public GisWorker helper;
    /**
     * Holds the "_ORIGIN_CRS_DATA_FILE_PATH" and "_TARGET_CRS_DATA_FILE_PATH" entries as URI
     * strings. A missing key means nothing is selected, so loadOriginPoints returns an error
     * message.
     */
    public Map<String, String> params = new HashMap<>();

    /**
     * Callers run on the worker thread, so the dialog is posted to the UI thread; nothing is shown
     * once the view is gone. Note that showFileContent takes content first and title second.
     */
    private void showContentDialog(String title, String content) {
        View v = getView();
        if (v != null) v.post(() -> showFileContent(content, title));
    }

    private void showConfirmDialog(String title, String msg, StringCallback callback) {
        // Only one dialog is tracked in the dialog field, so any dialog still open is cancelled
        // before it is replaced.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog = null;
        }

        DialogBuilder.Builder builder = new DialogBuilder.Builder(getContext());
        builder.title = title;
        builder.message = msg;

        builder.positiveText = getString(R.string.Sure);
        builder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            // The callback receives the message text itself; onLoadFinished decides from that text
            // whether conversion goes ahead.
            if (callback != null) callback.onResult(msg);
        };
        builder.negativeText = getString(R.string.Cancel);
        builder.negativeListener = (dialog, which) -> {
            dialog.dismiss();
        };

        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every background task in this fragment goes through this one shared thread, so they run
        // in posting order.
        helper = GisWorker.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_system_coordinate_conversion, container, false);
        if (v != null) {

            AppActionBar barTop = v.findViewById(R.id.src_system_action_bar);
            barTop.setConfirmButton(getString(R.string.Sure), this::onConfirmClick);
            barTop.setCancelButton(getString(R.string.Cancel), this::onCancelClick);

            if (originCrs != null) {
                ((TextView) v.findViewById(R.id.origin_crs_file_name)).setText(originCrs.getName().toString());
                v.findViewById(R.id.origin_crs_file_detial).setOnClickListener(this::onOriginDetailClick);
            }
            v.findViewById(R.id.origin_crs_file_select).setOnClickListener(this::onOriginSelectClick);
            if (targetCrs != null) {
                ((TextView) v.findViewById(R.id.target_crs_file_name)).setText(targetCrs.getName().toString());
                v.findViewById(R.id.target_crs_file_detial).setOnClickListener(this::onTargetDetailClick);
            }
            v.findViewById(R.id.target_crs_file_select).setOnClickListener(this::onTargetSelectClick);

            TextView originCrsDataFilePath = (TextView) v.findViewById(R.id.origin_crs_data_file_path);
            final String originCrsDataFilePathString = params.get("_ORIGIN_CRS_DATA_FILE_PATH");
            if (originCrsDataFilePathString != null) {
                originCrsDataFilePath.setText(originCrsDataFilePathString);
                TextView originCrsDataFileName = (TextView) v.findViewById(R.id.origin_crs_data_file_name);
                try {
                    originCrsDataFileName.setText(new File(new URI(originCrsDataFilePathString).getPath()).getName());
                } catch (URISyntaxException ex) {
                }
                v.findViewById(R.id.origin_crs_data_file_detial).setOnClickListener(v1 -> onShowFileDetail(originCrsDataFilePathString, v1));
            }
            v.findViewById(R.id.origin_crs_data_file_select).setOnClickListener(this::onOriginFileSelect);

            TextView targetCrsDataFilePath = (TextView) v.findViewById(R.id.target_crs_data_file_path);
            final String targetCrsDataFilePathString = params.get("_TARGET_CRS_DATA_FILE_PATH");
            if (targetCrsDataFilePathString != null) {
                targetCrsDataFilePath.setText(targetCrsDataFilePathString);
                TextView targetCrsDataFileName = (TextView) v.findViewById(R.id.target_crs_data_file_name);
                try {
                    targetCrsDataFileName.setText(new File(new URI(targetCrsDataFilePathString).getPath()).getName());
                } catch (URISyntaxException ex) {
                }
            }
            // Unlike the origin file, the target directory gets no detail listener.
            v.findViewById(R.id.target_crs_data_file_select).setOnClickListener(this::onSelectTargetFile);
        }
        return v;
    }

    private void onConfirmClick(View view) {
        // Reading the file runs off the UI thread; the clicked view is passed along so the result
        // dialog can be posted back through it.
        helper.post(() -> confirmLoad(view));
    }

    /**
     * Checks run in a fixed order and the first failure returns its message, so the success string
     * is the only signal that points were loaded. Points reach the caller's list only after the
     * whole file has parsed.
     */
    private String loadOriginPoints(List<Point> points) {
        if (originCrs == null)
            return getString(R.string.src_matrix_error);
        if (targetCrs == null)
            return getString(R.string.target_matrix_error);

        final CoordinateTransformer cs = getApi();

        // Stored in the field so that convertPoints, which runs later, uses the transform built
        // here.
        if (cs != null) transform = cs.createTransform(originCrs, targetCrs);
        else transform = null;

        if (transform == null) return getString(R.string.src_to_target_matrix_error);

        String targetCrsDataPath = params.get("_TARGET_CRS_DATA_FILE_PATH");
        if (targetCrsDataPath == null) return getString(R.string.write_file_path_null);
        String originCrsDataPath = params.get("_ORIGIN_CRS_DATA_FILE_PATH");
        if (originCrsDataPath == null) return getString(R.string.file_read_path_null);
        List<Point> originPoints = new ArrayList<>();
        File f = toFile(originCrsDataPath);
        // A missing path or a directory is skipped without reading, which leaves the list empty
        // and gives file_read_error below.
        if (f.exists() && f.isFile()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(f));
                String firstLine = reader.readLine();
                if (firstLine == null) return getString(R.string.file_read_error);
                // The header is split on commas and columns are matched by exact, case-sensitive
                // name. A missing column gives index -1, so the first data row throws
                // ArrayIndexOutOfBoundsException and the load is reported as file_read_error.
                String[] items = firstLine.split(",");
                List<String> headers = Arrays.asList(items);
                int latitudeIndex = headers.indexOf("LATITUDE");
                int longitudeIndex = headers.indexOf("LONGITUDE");
                String line;
                GeometryFactory geometryFactory = new GeometryFactory();
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.split(",");
                    // With header "ID,LATITUDE,LONGITUDE" and row "7,30.5,114.3", the point is
                    // x=30.5, y=114.3, z=0.0, so latitude goes into X.
                    originPoints.add(geometryFactory.createPoint(new Coordinate(Double.parseDouble(fields[latitudeIndex]), Double.parseDouble(fields[longitudeIndex]), 0.0)));
                }
            } catch (IOException e) {
                // After an I/O error the rows already read are kept, and the load still succeeds
                // if there is at least one of them.
                e.printStackTrace();
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                // A row without numbers in the LATITUDE and LONGITUDE columns is reported in the
                // confirm dialog, and no point of the file is converted.
                return getString(R.string.file_read_error);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // An empty file, a header with no rows, or an unread file all end here.
        if (originPoints.size() == 0) return getString(R.string.file_read_error);
        points.addAll(originPoints);

        return getString(R.string.Data_load_SUCCESS);
    }

    /**
     * Runs on the worker thread after the user has confirmed.
     */
    private void convertAndSave(final List<Point> originPoints) {
        int total = originPoints.size();
        List<Point> convertedPoints = new ArrayList<>();
        convertPoints(originPoints, convertedPoints);
        int successCount = convertedPoints.size();
        // For example, 10 loaded points of which 8 convert gives fail = 2.
        int failCount = total - successCount;
        // Queued behind the current task on the same worker, so the report and the file writing
        // run after conversion has finished.
        helper.post(() -> showConversionResult(total, successCount, failCount, convertedPoints));
    }

    private void onCancelClick(View view) {
        FragmentManager fm = getFragmentManager();
        // The assert is checked only when assertions are enabled; popping the back stack returns
        // to the previous screen.
        assert fm != null;
        fm.popBackStack();
        Toast.makeText(getContext(), getString(R.string.Cancel), Toast.LENGTH_SHORT).show();
    }

    /**
     * Built by loadOriginPoints and read by convertPoints; it is null if the API or the transform
     * was unavailable.
     */
    public MathTransform transform;

    private void onLoadFinished(List<Point> originPoints, String msg) {
        // The check compares localized text, so any error message ends the flow here even after
        // Sure is pressed.
        if (msg.equals(getString(R.string.Data_load_SUCCESS)))
            helper.post(() -> convertAndSave(originPoints));
    }

    private void showConversionResult(int total, int success, int fail, List<Point> convertedPoints) {
        // rscc_schedule gets total, success and fail in that order, e.g. 10, 8, 2.
        Toast.makeText(getContext(), String.format(getString(R.string.rscc_schedule), total, success, fail), Toast.LENGTH_SHORT).show();
        writeResultFile(convertedPoints);
    }

    /**
     * Looked up once and cached; it can still be null, and every caller checks for that.
     */
    public CoordinateTransformer getApi() {
        if (api == null) {
            api = apiImplContext().getApi(CoordinateTransformer.class);
        }
        return api;
    }

    private void writeResultFile(List<Point> convertedPoints) {

        // No file is created when no point converted.
        if (convertedPoints == null || convertedPoints.size() <= 0) return;
        String targetCrsDataPath = params.get("_TARGET_CRS_DATA_FILE_PATH");
        String originCrsDataPath = params.get("_ORIGIN_CRS_DATA_FILE_PATH");
        File targetWriteFile = toFile(targetCrsDataPath);
        File originFile = toFile(originCrsDataPath);
        // Writing goes ahead whenever the target path exists, since a path that does not exist is
        // never a directory.
        if (!targetWriteFile.exists() && !targetWriteFile.isDirectory()) return;
        // The output name is "result_" plus the input file name, e.g. pts.csv becomes
        // result_pts.csv inside the target directory; FileWriter replaces an existing file of that
        // name.
        File resultFile = new File(targetWriteFile, StringUtils4.newBuilder("result_").append(originFile.getName()).toString());
        FileWriter writer = null;
        try {
            writer = new FileWriter(resultFile);
            // The output reuses the input column names, and each row is written X first, then Y.
            writer.write("LATITUDE,LONGITUDE");
            writer.write(System.getProperty("line.separator"));
            for (Point pointGeometry : convertedPoints) {
                // A point with x=30.5 and y=114.3 is written as "30.5,114.3".
                writer.write(pointGeometry.getX() + "," + pointGeometry.getY());
                writer.write(System.getProperty("line.separator"));
            }
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Points that throw TransformException or do not yield a JTS Point are dropped, and the
     * survivors keep their input order. Progress advances only on success, so finishProgress jumps
     * the bar to max at the end.
     */
    private void convertPoints(List<Point> originPoints, List<Point> convertedPoints) {
        // Does nothing when there are no points, no API or no output list, and it relies on the
        // transform field already set by loadOriginPoints.
        final CoordinateTransformer cs = getApi();
        if (originPoints.size() > 0 && cs != null && convertedPoints != null) {
            int geomCount = originPoints.size();

            // Creating the dialog is posted to the UI thread while this loop carries on here on
            // the worker.
            setProgressMax(geomCount);
            for (int i = 0; i < geomCount; i++) {
                try {
                    Geometry geom = cs.transformPoint(originPoints.get(i), transform);
                    if (geom instanceof Point) {
                        // The bar is set to the index, so the last of 10 points sets 9;
                        // finishProgress moves it to the maximum.
                        updateProgress(i);
                        convertedPoints.add((Point) geom);
                    }
                } catch (TransformException e) {
                    e.printStackTrace();
                }
            }
            notifyProgressComplete();
        }
    }

    /**
     * Shared by the confirm dialog and the file-content dialog; onCloseDialog dismisses whichever
     * is current.
     */
    public Dialog dialog;

    private void onOriginSelectClick(View view) {
        CrsManager api = apiImplContext().getApi(CrsManager.class);
        // The callback only stores the CRS. The name label is filled in by onCreateView, so it
        // shows the choice when the view is built again.
        api.loadCrsFor((FragmentHost) getActivity(), crs -> setOriginCrs(crs));
    }

    private void setOriginCrs(CoordinateReferenceSystem crs) {
        originCrs = crs;
    }

    private void onOriginDetailClick(View view) {
        helper.post(this::exportOriginCrs);
    }

    private void exportOriginCrs() {
        // The CRS is shown as WKT with an empty title; the dialog itself is posted to the UI
        // thread.
        showContentDialog("", originCrs.toWKT());
    }

    private void onTargetDetailClick(View view) {
        helper.post(this::exportTargetCrs);
    }

    private void exportTargetCrs() {
        showContentDialog("", targetCrs.toWKT());
    }

    private void setTargetCrs(CoordinateReferenceSystem crs) {
        targetCrs = crs;
    }

    private void onTargetSelectClick(View view) {
        CrsManager api = apiImplContext().getApi(CrsManager.class);
        api.loadCrsFor((FragmentHost) getActivity(), crs -> setTargetCrs(crs));
    }

    /**
     * The anonymous store ties the picker to the target key: contains is true only for the stored
     * path, put stores the key when called with selected false, and remove clears the entry
     * whatever key it is given.
     */
    private void onSelectTargetFile(View view) {
        KeyValueStore selection = new KeyValueStore() {
            @Override
            public boolean contains(String key) {
                return key.equals(params.get("_TARGET_CRS_DATA_FILE_PATH"));
            }

            @Override
            public void put(String key, boolean selected) {
                if (!selected) params.put("_TARGET_CRS_DATA_FILE_PATH", key);
            }

            @Override
            public void remove(String key) {
                params.remove("_TARGET_CRS_DATA_FILE_PATH");
            }
        };
        FilePickerFragment frag = new FilePickerFragment();
        frag.selection = selection;
        // The suffix passed to the picker is "dir".
        frag.fileSuffix = "dir".toLowerCase(Locale.ENGLISH);
        frag.excludedPaths = null;
        frag.showHidden = false;
        frag.multiSelect = true;
        loadFragment(frag, true);
    }

    private void setProgressMax(int max) {
        View v = getView();
        if (v != null) v.post(() -> showProgressDialog(max));
    }

    /**
     * Runs on the worker: it loads the points, then posts the confirm dialog with the resulting
     * message to the UI thread.
     */
    private void confirmLoad(View view) {
        final List<Point> points = new ArrayList<>();
        final String title = getString(R.string.reference_System_coordinate_conversion_select);
        final String content = loadOriginPoints(points);
        // The same list is captured for the callback, so the points loaded here are the ones that
        // get converted.
        StringCallback callback = (s) -> onLoadFinished(points, s);
        view.post(() -> showConfirmDialog(title, content, callback));
    }

    private void showProgressDialog(int max) {
        // A dialog still showing from an earlier run is cancelled before the field is overwritten.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgress(0);
        progressDialog.setTitle(getString(R.string.Conversion_completion));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(max);
        progressDialog.show();
    }

    private void updateProgress(int i) {
        if (progressDialog != null) {
            progressDialog.setProgress(i);
        }
    }

    /**
     * The bar is shown at its maximum and then closed.
     */
    private void finishProgress() {
        if (progressDialog != null) {
            int max = progressDialog.getMax();
            progressDialog.setProgress(max);
            progressDialog.cancel();
        }
    }
    private void notifyProgressComplete() {
        View v = getView();
        if (v != null) v.post(this::finishProgress);
    }

    /**
     * The origin store saves the key only when put is called with selected true, and the picker is
     * limited to "csv" files.
     */
    private void onOriginFileSelect(View view) {
        KeyValueStore selection = new KeyValueStore() {
            @Override
            public boolean contains(String key) {
                return key.equals(params.get("_ORIGIN_CRS_DATA_FILE_PATH"));
            }

            @Override
            public void put(String key, boolean selected) {
                if (selected) params.put("_ORIGIN_CRS_DATA_FILE_PATH", key);
            }

            @Override
            public void remove(String key) {
                params.remove("_ORIGIN_CRS_DATA_FILE_PATH");
            }
        };
        FilePickerFragment fp = FilePickerFragment.newInstance(selection, null, "csv");
        loadFragment(fp, true);
    }

    public File toFile(String fileUri) {
        File file = null;
        try {
            URI uri = new URI(fileUri);
            file = new File(uri.getPath());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Every line ends with '\n' whatever line endings the file uses. For a missing path or a
     * directory the content stays null, but a dialog titled with the file name is still shown.
     */
    private void readFileContent(File file) {
        String fileName = file.getName();
        String content = null;
        if (file.exists() && file.isFile()) {
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append('\n');
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Whatever was read before an error is still shown
            content = builder.toString();
        }
        showContentDialog(fileName, content);
    }

    private void showFileContent(String content, String fileName) {
        // The fragment view is passed as parent for layout parameters only; the inflated view is
        // not attached to it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_detail_file, ((ViewGroup) getView()), false);

        TextView textShow = view.findViewById(R.id.text_show);
        textShow.setMovementMethod(ScrollingMovementMethod.getInstance());
        textShow.setText(content);
        Button closeButton = view.findViewById(R.id.close_button);
        // The close button dismisses whatever dialog the field holds at the time it is pressed.
        closeButton.setOnClickListener(v -> onCloseDialog(v));

        DialogBuilder.Builder dialogBuilder = new DialogBuilder.Builder(getContext());
        dialogBuilder.title = fileName;
        dialogBuilder.view = view;
        // The dialog has no built-in buttons, so the inflated close button is the way to dismiss
        // it.
        dialogBuilder.positiveText = null;
        dialogBuilder.positiveListener = null;
        dialogBuilder.negativeText = null;
        dialogBuilder.negativeListener = null;
        dialog = dialogBuilder.create();
        dialog.show();
        BaseActivity activity = (BaseActivity) getActivity();
        Display display = activity.getWindowManager().getDefaultDisplay();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window is sized to 80% of the display after show(), e.g. 1080x1920 gives 864x1536.
        lp.width = (int) (display.getWidth() * 0.8);
        lp.height = (int) (display.getHeight() * 0.8);
        dialog.getWindow().setAttributes(lp);
    }

    private void onCloseDialog(View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onShowFileDetail(String dataFilePath, View view) {
        File file = toFile(dataFilePath);
        // A malformed URI gives a null file and nothing happens; reading runs on the worker
        // thread.
        if (file != null) helper.post(() -> readFileContent(file));
    }
}
