package com.apps.lifecycle;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.dranotix.android.MainActivity;
import com.dranotix.android.MainApplication;
import com.dranotix.android.SiteLogin;
import com.dranotix.android.gnss.R;
import com.dranotix.view.AppActionBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import stubs.server.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A CSV of coordinates converted between two systems into result_<file>, from the main menu's entry after a login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class CoordinateConversionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainActivity activity;
    private CoordinateConversionFragment screen;
    private SiteLogin site;

    @Before
    public void openFromMenuEntry() throws Exception {
        site = new SiteLogin(new StubServer(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = site.startActivityThenLogin();
        activity.showEmptyFragment(true);
        idle();
        AbstractMainMenuFragment menu = (AbstractMainMenuFragment) top();
        for (AbstractMainMenuFragment.MenuEntry e : menu.menuItems) {
            if (e.menuItem instanceof CoordinateConversionButton) e.menuItem.onViewClick(menu, null);
        }
        idle();
        screen = (CoordinateConversionFragment) top();
        CoordinateTransformer crs = activity.getApiContext().getApi(CoordinateTransformer.class);
        // the systems as spatial_ref_sys gives them: latitude / northing first
        screen.originCrs = crs.getCrs("GEOGCS[\"China Geodetic Coordinate System 2000\",DATUM[\"China_2000\",SPHEROID[\"CGCS2000\",6378137,298.257222101]],"
                + "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433],AXIS[\"Latitude\",NORTH],AXIS[\"Longitude\",EAST],AUTHORITY[\"EPSG\",\"4490\"]]");
        screen.targetCrs = crs.getCrs("EPSG:4549");
    }

    @After
    public void stop() throws Exception {
        site.stop();
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.widget_frame);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Presses the screen's confirm button and waits for the confirm dialog; returns its text. */
    private AlertDialog confirm(File csv) throws Exception {
        screen.params.put("_ORIGIN_CRS_DATA_FILE_PATH", csv.toURI().toString());
        screen.params.put("_TARGET_CRS_DATA_FILE_PATH", folder.getRoot().toURI().toString());
        ((AppActionBar) screen.getView().findViewById(R.id.src_system_action_bar)).getButton("confirm").performClick();
        SiteLogin.waitFor(1000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void csvIsConvertedIntoResultFile() throws Exception {
        File csv = folder.newFile("points.csv");
        Files.write(csv.toPath(), "ID,LATITUDE,LONGITUDE\n1,31,121\n2,30,120\n".getBytes("UTF-8"));
        AlertDialog dialog = confirm(csv);
        assertEquals(activity.getString(R.string.Data_load_SUCCESS), String.valueOf(shadowOf(dialog).getMessage()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File result = new File(folder.getRoot(), "result_points.csv");
        SiteLogin.waitFor(1000, () -> result.length() > 0);
        List<String> lines = Files.readAllLines(result.toPath());
        assertEquals("LATITUDE,LONGITUDE", lines.get(0));
        String[] p1 = lines.get(1).split(",");
        // EPSG codes are read in (easting, northing) order
        assertEquals(595506.5563, Double.parseDouble(p1[0]), 1e-3);
        assertEquals(3431403.6101, Double.parseDouble(p1[1]), 1e-3);
        String[] p2 = lines.get(2).split(",");
        assertEquals(500000.0, Double.parseDouble(p2[0]), 1e-3);
        assertEquals(3320113.3978, Double.parseDouble(p2[1]), 1e-3);
    }

    @Test
    public void malformedRowIsReportedAndNothingConverted() throws Exception {
        File csv = folder.newFile("bad.csv");
        Files.write(csv.toPath(), "LATITUDE,LONGITUDE\n31,121\n31,abc\n".getBytes("UTF-8"));
        AlertDialog dialog = confirm(csv);
        assertEquals(activity.getString(R.string.file_read_error), String.valueOf(shadowOf(dialog).getMessage()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // an error's OK only closes: nothing is converted
        idle();
        assertFalse(new File(folder.getRoot(), "result_bad.csv").exists());
    }

    @Test
    public void emptyFileIsReported() throws Exception {
        File csv = folder.newFile("empty.csv");
        AlertDialog dialog = confirm(csv);
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.file_read_error), String.valueOf(shadowOf(dialog).getMessage()));
    }
}
