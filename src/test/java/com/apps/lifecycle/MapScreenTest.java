package com.apps.lifecycle;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranotix.android.MainActivity;
import com.dranotix.android.MainApplication;
import com.dranotix.android.SiteLogin;
import com.dranotix.android.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The map screen and the main menu, reached from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    private MainActivity activity;

    @Before
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SP_IS_FIRST_ENTER_APP", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.widget_frame);
    }

    private static InfoWindow cell(AbstractMapFragment map, int row, int col) {
        AbstractMapFragment.ButtonGridAdapter grid = map.buttonAdapter;
        return grid.getItem(grid.row(row) * grid.columns + grid.col(col));
    }

    @Test
    public void mapShowsTheDefaultButtonGrid() {
        assertTrue(top() instanceof MapFragment);
        AbstractMapFragment map = (AbstractMapFragment) top();
        SharedPreferences prefs = activity.getSharedPreferences("Map", 0);
        assertEquals("MainMenuMapViewButton", AbstractMapFragment.getButtonName(prefs, -1, 0));
        assertEquals("0.EntitySyncStateMenuMapButton", AbstractMapFragment.getButtonName(prefs, 0, 0));
        assertTrue(map.buttonAdapter.rows > 1 && map.buttonAdapter.columns > 1);
        // the bottom-left corner of the panel holds the button that leads to the main menu
        assertTrue(cell(map, -1, 0) instanceof MainMenuMapViewButton);
        // a cell without a stored name stays empty; the sync button needs a login first
        assertNull(cell(map, 1, 1));
        assertNull(cell(map, 0, 0));
    }

    @Test
    public void menuButtonOpensTheMainMenuAndItsEntryLeadsBack() {
        AbstractMapFragment map = (AbstractMapFragment) top();
        AbstractMapFragment.AddButton corner = views(map.rootView, AbstractMapFragment.AddButton.class).get(0);
        assertTrue(corner.item instanceof MainMenuMapViewButton);
        corner.icon.performClick();
        idle();
        assertTrue(top() instanceof MainMenuFragment);

        AbstractMainMenuFragment.MenuButton mapEntry = null;
        for (AbstractMainMenuFragment.MenuButton b : views((ViewGroup) top().getView(), AbstractMainMenuFragment.MenuButton.class)) {
            if (b.menuItem instanceof MapperMainMenuButton) {
                mapEntry = b;
            }
        }
        assertNotNull(mapEntry);
        mapEntry.iconView.performClick();
        idle();
        assertTrue(top() instanceof MapFragment);
    }

    @Test
    public void mainMenuListsOnlyAuthorizedEntriesInOrder() {
        activity.showEmptyFragment(true);
        idle();
        AbstractMainMenuFragment menu = (AbstractMainMenuFragment) top();
        List<String> shown = new ArrayList<>();
        for (AbstractMainMenuFragment.MenuEntry e : menu.menuItems) {
            assertTrue(e.menuItem.isAuthorized());
            shown.add(e.menuItem.getName());
        }
        List<String> expected = new ArrayList<>();
        ApiImplContext ctx = activity.getApiContext();
        for (Class<? extends ViewItem> c : ctx.getApiImpls(ViewItem.class)) {
            ViewItem item = ctx.getService(c);
            if (item.isAuthorized()) {
                expected.add(item.getName());
            }
        }
        java.util.Collections.sort(expected, java.text.Collator.getInstance(java.util.Locale.CHINA));
        assertEquals(expected, shown);
        assertTrue(shown.contains("z.AppExit"));
        // the sync state entry needs a logged-in site
        assertFalse(shown.contains("0.EntitySyncStateMenuMapButton"));
        assertEquals(shown.size(), views((ViewGroup) menu.getView(), AbstractMainMenuFragment.MenuButton.class).size());
    }

    /** A login made while the main menu is shown turns its status line on-line. */
    @Test
    @Config(application = MainApplication.class)
    public void mainMenuShowsALoginMadeWhileItIsOpen() throws Exception {
        SiteLogin site = new SiteLogin(new StubServer());
        try {
            activity.showEmptyFragment(true);
            idle();
            site.login();
            SiteLogin.waitFor(100, () -> activity.getString(R.string.main_menu_on_line).equals(((TextView) activity.findViewById(R.id.main_menu_status)).getText().toString()));
        } finally {
            site.stop();
        }
    }

    private static <T extends View> List<T> views(ViewGroup group, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            } else if (child instanceof ViewGroup) {
                found.addAll(views((ViewGroup) child, type));
            }
        }
        return found;
    }
}
