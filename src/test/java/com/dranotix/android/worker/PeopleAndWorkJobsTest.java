package com.dranotix.android.worker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.apps.lifecycle.AbstractMainMenuFragment;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ViewItem;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.AbstractLocationThread;
import com.apps.lifecycle.LocationProvider;
import com.apps.lifecycle.LocationService;
import com.dranotix.android.MainActivity;
import com.dranotix.android.MainApplication;
import com.dranotix.android.SiteLogin;
import com.dranotix.android.im.ChatFragment;
import com.dranotix.android.patrol.BaseHumanPickerFragment;
import com.dranotix.view.AppActionBar;
import com.dranotix.android.patrol.ContactsFragment;
import com.rallatra.patrol.BaseHumans;
import com.eldatec.aars.chatmedia.BaseChat;
import com.eldatec.aars.chatmedia.MessageAdapter;
import com.eldatec.aars.worker.WorkDailyReport;
import com.eldatec.aars.worker.WorkWorld;
import com.eldatec.aars.worker.WorkMediaPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Contacts, chat, conference call, daily report, work circle and shared files, each from its main-menu entry after a login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PeopleAndWorkJobsTest {
    private StubServer server;
    private SiteLogin site;
    private ApiImplContext api;
    private MainActivity activity;
    private ShadowLocationManager gps;
    private long time = System.currentTimeMillis() - 120_000;

    @Before
    public void setUp() throws Exception {
        site = new SiteLogin(server = new StubServer(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        SiteLogin.filesOnDevice(); // the work circle's post screen locates
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // pictures fetched from the site are kept there
        gps = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity = site.startActivityThenLogin();
        api = activity.getApiContext();
    }

    @After
    public void tearDown() throws Exception {
        site.stop(); // this run's background work cannot reach the next test's application
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        SiteLogin.waitFor(100, done);
    }

    /**
     * One login for all the jobs: a second application started in the same JVM meets the first one's
     * background threads (BaseContentProvider keeps a null DatabaseResolver), so the jobs run in turn.
     */
    @Test
    public void eachJobRunsFromItsMenuEntry() throws Exception {
        sharedFileMovesToRecycleThenIsDeleted();
        chatPlacesOwnMessageRightAndIncomingLeft();
        chatPhotoAskedTwiceAnswersBoth();
        contactSearchMatchesNameAndPhone();
        conferenceCallsTwoPickedPeople();
        workCircleShowsPostsOfOthers();
        workCirclePostReachesTheServer();
        dailyReportReachesTheServer();
        secondDailyReportStartsWithNoFiles();
        reportWithEmptyFileListIsListed();
        pickerOpenWhileTheScreenTurnsStillPicks();
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.widget_frame);
    }

    /** Opens the main menu and presses the entry of the given class, as the ranger would. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T open(Class<? extends ViewItem> entry) throws Exception {
        ViewItem item = api.getService(entry);
        waitFor(item::isAuthorized); // the user's scopes arrive after the login
        activity.showEmptyFragment(true);
        shadowOf(Looper.getMainLooper()).idle();
        for (AbstractMainMenuFragment.MenuButton b : views((ViewGroup) top().getView(), AbstractMainMenuFragment.MenuButton.class)) {
            if (entry.isInstance(b.menuItem)) {
                b.iconView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return (T) top();
            }
        }
        throw new AssertionError("no menu entry " + entry.getSimpleName());
    }

    private static <T extends View> java.util.List<T> views(ViewGroup group, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) found.add(type.cast(child));
            else if (child instanceof ViewGroup) found.addAll(views((ViewGroup) child, type));
        }
        return found;
    }

    /** The views are on screen with a size a user can see and press. */
    private static void shows(View root, int... ids) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // layout
        for (int id : ids) {
            View v = root.findViewById(id);
            assertTrue(v.getResources().getResourceEntryName(id), v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        }
    }

    /** Presses a control a user can see and press. */
    private static void press(View control) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // layout
        assertTrue(control.isShown() && control.getWidth() > 0 && control.getHeight() > 0 && control.hasOnClickListeners());
        control.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GPS fix some seconds after the last; the locator thread hands it on before the main looper runs. */
    private void fix(double lon, double lat) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setAccuracy(3);
        l.setTime(time += 5000);
        gps.simulateLocation(l);
        AbstractLocationThread locator = ((LocationProvider) api.getApi(LocationService.class)).gpsLocator;
        try {
            if (locator != null && locator.getLooper() != null) shadowOf(locator.getLooper()).idle();
        } catch (IllegalStateException quitting) { // replaced when the last listener left
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sharedFileMovesToRecycleThenIsDeleted() throws Exception {
        SharedFilesFragment files = open(com.apps.lifecycle.SharedFilesMainMenuButton.class);
        File plan = new File(activity.getCacheDir(), "plan.txt");
        Files.write(plan.toPath(), "fire line".getBytes());
        HttpClient.MultiValueParams params = files.mAjax.newMultiValueParams(String.class);
        params.add("compressed", "false");
        HttpClient.FileParams upload = files.mAjax.newFileParams();
        upload.add("file", plan);
        files.mAjax.requestWithFiles(files.baseUrl + "/public", HttpClient.HttpMethod2.PUT, files.mAjax.newHeaders(), params, upload);

        files.getSharedFiles("/public");
        waitFor(() -> files.sharedAdapter.data.size() == 1);
        files.sharedAdapter.listener.onItemClick(0, files.sharedAdapter.data.get(0));
        files.actionBar.getButton("third").performClick();
        waitFor(() -> files.sharedAdapter.data.isEmpty());

        ((android.widget.RadioButton) files.getView().findViewById(R.id.shared_rg_recycle)).setChecked(true);
        waitFor(() -> files.sharedAdapter.data.size() == 1);
        assertEquals("public/plan.txt", files.sharedAdapter.data.get(0).getPath());
        files.sharedAdapter.listener.onItemClick(0, files.sharedAdapter.data.get(0));
        files.actionBar.getButton("third").performClick();
        waitFor(() -> files.sharedAdapter.data.isEmpty());
        files.getSharedFiles("/recycle");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(files.sharedAdapter.data.isEmpty());
    }

    private static final UUID VIEWER = UUID.fromString("9f6febcf-b322-4435-8991-2def0799175d");
    private static final String RANGER = "09e17ed3-3528-4b7d-bb4c-c581a3b9bfaf", CCC = "com.iwhaleclound.ccc_sdk_android";

    private boolean serverHas(String res, String field, Object value) {
        return server.records(res).stream().anyMatch(r -> value.equals(r.get(field)));
    }

    private void chatPlacesOwnMessageRightAndIncomingLeft() throws Exception {
        ChatFragment chat = open(com.apps.lifecycle.ChatMenuButton.class);
        chat.noticeJump("Viewer Wang", VIEWER);
        shows(chat.getView(), R.id.head_right_img, R.id.ic_voice, R.id.et_content, R.id.ic_more, R.id.chat_rv);
        chat.inputEdit.setText("fire at the ridge");
        press(chat.sendButton);
        waitFor(() -> serverHas("baseChats", "msg", "fire at the ridge"));
        // the viewer answers: the site pushes the posted message to the ranger's own topic
        waitFor(() -> server.listeners("topic://SecurityUser." + RANGER) > 0);
        server.put("baseChats", new HashMap<>(Map.of("fromId", VIEWER.toString(), "fromLabel", "Viewer Wang", "toId", RANGER,
                "toLabel", "Ranger Li", "msg", "on my way", "send", System.currentTimeMillis())), "viewer");
        waitFor(() -> chat.messageAdapter.getItemCount() == 2);
        MessageAdapter messages = chat.messageAdapter;
        assertEquals("fire at the ridge", messages.getMessage(0).getMessage());
        assertEquals(MessageAdapter.TYPE_TEXT_SEND, messages.getItemViewType(0));
        assertEquals("on my way", messages.getMessage(1).getMessage());
        assertEquals(MessageAdapter.TYPE_TEXT_RECEIVE, messages.getItemViewType(1));
        // the ranger sends a photo from the menu's picker: the three rows share the screen
        press(chat.getView().findViewById(R.id.ic_more));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the menu slides up after the keyboard hides
        File photo = new File(activity.getCacheDir(), "ridge_chat.jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        press(chat.getView().findViewById(R.id.btn_bottom_photo));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return messages.getItemCount() == 3;
        });
        assertEquals(MessageAdapter.TYPE_IMAGE_SEND, messages.getItemViewType(2));
        rowsShow(chat.getView().findViewById(R.id.chat_rv), 3);
        android.app.Notification n = shadowOf((android.app.NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("on my way", shadowOf(n).getContentText());
        // the ranger holds the voice button to record (the test plays the microphone's part) and taps the sent row:
        // its wave runs and the recording plays
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        press(chat.voiceIcon);
        chat.voiceButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        waitFor(() -> chat.voiceButton.recording); // the long press starts the recorder
        Files.write(new File(chat.voiceButton.controller.getFilePath()).toPath(), new byte[]{1});
        waitFor(() -> chat.voiceButton.recordTime >= 0.6f);
        chat.voiceButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(MessageAdapter.TYPE_AUDIO_SEND, messages.getItemViewType(3));
        RecyclerView list = chat.getView().findViewById(R.id.chat_rv);
        waitFor(() -> list.findViewHolderForAdapterPosition(3) != null && list.findViewHolderForAdapterPosition(3).itemView.isShown());
        View row = list.findViewHolderForAdapterPosition(3).itemView;
        press(row.findViewById(R.id.rlAudio));
        assertTrue(((android.graphics.drawable.AnimationDrawable) ((android.widget.ImageView) row.findViewById(R.id.ivAudio)).getDrawable()).isRunning());
        assertTrue(com.apps.lifecycle.AudioPlayer.isPlaying());
        // a QuickTime clip from the picker goes out as a video
        press(chat.getView().findViewById(R.id.ic_more));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        File clip = new File(activity.getCacheDir(), "ridge_chat.mov");
        Files.write(clip.toPath(), new byte[]{1});
        press(chat.getView().findViewById(R.id.btn_bottom_photo));
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setDataAndType(android.net.Uri.fromFile(clip), "video/quicktime"));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return messages.getItemCount() == 5;
        });
        assertEquals(MessageAdapter.TYPE_VIDEO_SEND, messages.getItemViewType(4));
    }

    /** A received photo asked for twice before its file is here (as the chat's notice asks) answers both asks. */
    private void chatPhotoAskedTwiceAnswersBoth() throws Exception {
        String id = UUID.randomUUID().toString();
        server.put("baseChatMedias", new HashMap<>(Map.of("id", id, "ext", "jpg")), "viewer");
        File jpg = new File(activity.getCacheDir(), "answer.jpg");
        Files.write(jpg.toPath(), new byte[]{1, 2, 3});
        HttpClient ajax = api.getService(com.apps.lifecycle.AuthManager.class).getConfig();
        HttpClient.FileParams upload = ajax.newFileParams();
        upload.add("file", jpg);
        ajax.requestWithFiles(server.getBaseUrl() + "/frs/api/baseChatMedias/blob/" + id + "/data", HttpClient.HttpMethod2.POST,
                ajax.newHeaders(), ajax.newMultiValueParams(String.class), upload);
        com.eldatec.aars.chatmedia.MediaSyncManager media = api.getApi(com.eldatec.aars.chatmedia.MediaSyncManager.class);
        waitFor(() -> media.findMedia(UUID.fromString(id)) != null); // the ask syncs its record
        com.eldatec.aars.chatmedia.BaseChatMedia photo = media.findMedia(UUID.fromString(id));
        java.util.concurrent.atomic.AtomicInteger answered = new java.util.concurrent.atomic.AtomicInteger();
        synchronized (media) { // both asks come before the first download starts
            media.fetchMedia(photo, (key, url) -> answered.incrementAndGet());
            media.fetchMedia(photo, (key, url) -> answered.incrementAndGet());
        }
        waitFor(() -> answered.get() == 2);
    }

    /** The list's first rows are laid out and begin on screen. */
    private static void rowsShow(RecyclerView list, int rows) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // layout binds the rows
        for (int i = 0; i < rows; i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            assertTrue("row " + i, row != null && row.itemView.isShown() && row.itemView.getHeight() > 0 && row.itemView.getTop() < list.getHeight());
        }
    }

    private void workCircleShowsPostsOfOthers() throws Exception {
        String poster = "00000000-0000-0000-0000-000000000901";
        server.put("baseHumans", new HashMap<>(Map.of("id", poster, "label", "Sun Mei", "phone", "110901", "face", "ranger")), "ranger");
        String picture = UUID.randomUUID().toString(); // the post reaches the site before its picture
        server.put("workWorlds", new HashMap<>(Map.of("comments", "smoke over the ridge", "signature", poster, "medium", List.of(picture))), "viewer");
        server.put("workWorlds", new HashMap<>(Map.of("comments", "road blocked", "signature", poster)), "viewer");
        waitFor(() -> api.getApi(com.apps.lifecycle.UrlResolver.class).findByUuid(UUID.fromString(poster)) != null); // the row shows the poster
        WorkWorldsFragment feed = open(com.apps.lifecycle.WorkWorldsMainMenuButton.class);
        feed.onRefresh();
        waitFor(() -> feed.workAdapter.getItemCount() == 2);
        RecyclerView rows = feed.getView().findViewById(R.id.wokers_rec);
        rowsShow(rows, 2);
        waitFor(() -> api.getApi(WorkMediaPicker.class).pendingSyncs.containsKey(UUID.fromString(picture))); // the row asked for it
        server.put("workMedias", new HashMap<>(Map.of("id", picture, "name", "ridge", "ext", "jpg", "signature", poster)), "viewer");
        File jpg = new File(activity.getCacheDir(), "ridge.jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        HttpClient ajax = api.getService(com.apps.lifecycle.AuthManager.class).getConfig();
        HttpClient.FileParams upload = ajax.newFileParams();
        upload.add("file", jpg);
        ajax.requestWithFiles(server.getBaseUrl() + "/frs/api/workMedias/blob/" + picture + "/data", HttpClient.HttpMethod2.POST,
                ajax.newHeaders(), ajax.newMultiValueParams(String.class), upload);
        feed.onRefresh(); // the pull brings the picture's record; the next bind fetches its file, rows bound again (as on a scroll) show it
        waitFor(() -> {
            feed.workAdapter.notifyDataSetChanged();
            for (int i = 0; i < rows.getChildCount(); i++) {
                RecyclerView grid = rows.getChildAt(i).findViewById(R.id.item_msg_imgs_rec);
                View cell = grid.isShown() ? grid.getChildAt(0) : null;
                if (cell != null && ((android.widget.ImageView) cell.findViewById(R.id.ivPicture)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable) return true;
            }
            return false;
        });
    }

    private void workCirclePostReachesTheServer() throws Exception {
        WorkWorldsFragment feed = open(com.apps.lifecycle.WorkWorldsMainMenuButton.class);
        shows(feed.getView(), R.id.wokers_rec);
        // a post screen left while it still locates hears no later fix
        press(feed.getView().findViewById(R.id.work_worlds_add));
        fix(116.35, 39.95);
        activity.onBackPressed();
        confirm();
        assertFalse(top() instanceof WorkWorldFragment);
        fix(116.3502, 39.95);

        feed = open(com.apps.lifecycle.WorkWorldsMainMenuButton.class);
        press(feed.getView().findViewById(R.id.work_worlds_add));
        WorkWorldFragment post = (WorkWorldFragment) top();
        shows(post.getView(), R.id.worker_edit, R.id.worker_btn_location_layout, R.id.worker_btn_human_layout, R.id.worker_rec);
        press(post.getView().findViewById(R.id.worker_btn_human_layout));
        BaseHumanPickerFragment picker = (BaseHumanPickerFragment) top();
        card(picker.poiRecycler, 0).performClick();
        picker.actionBar.getButton("positive").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String picked = WorkWorldFragment.getSelectedHumans(post).values().iterator().next().getLabel();
        assertEquals("@" + picked, post.humanText.getText().toString());
        // the screen stops locating once three fixes agree; a newer fix follows
        for (int i = 0; i < 3; i++) fix(116.3504 + i * 0.0002, 39.95);
        assertFalse(post.locationListener.isListening());
        fix(116.3512, 39.95);
        post.contentEdit.mEditText.setText("smoke north of the station");
        press(post.getView().findViewById(R.id.app_action_bar_positive));
        confirm();
        waitFor(() -> serverHas("workWorlds", "comments", "smoke north of the station"));
        assertFalse(top() instanceof WorkWorldFragment);
        // opened to edit, the post shows its text, and saved unchanged it keeps its text and person
        WorkWorld saved = post.workRepository.findBy("comments", "smoke north of the station");
        WorkWorldFragment edit = new WorkWorldFragment();
        edit.setArguments(new android.os.Bundle());
        edit.getArguments().putLong(WorkWorldFragment.ARGUMENTS_WORK_ID, saved.id);
        activity.showFragment(edit, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("smoke north of the station", edit.contentEdit.getEditTextStr());
        press(edit.getView().findViewById(R.id.app_action_bar_positive));
        confirm();
        WorkWorld edited = post.workRepository.get(saved.id);
        assertEquals("smoke north of the station", edited.comments);
        assertEquals(WorkWorldFragment.getSelectedHumans(post).keySet(), edited.getReminds());
    }

    private static View card(RecyclerView list, int row) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // layout binds the rows
        View card = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_card);
        shows(card, R.id.item_card);
        return card;
    }

    private static List<String> shown(ListView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // layout reads the rows in
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(com.dranotix.android.patrol.R.id.mycontacts_forester);
            if (name.length() > 0) names.add(name.getText().toString());
        }
        return names;
    }

    private void contactSearchMatchesNameAndPhone() throws Exception {
        for (String[] p : new String[][]{{"Zhao Lin", "110101", "13911112222"}, {"Zhou Bo", "110102", "13733334444"}}) {
            Object human = server.put("baseHumans", new HashMap<>(Map.of("label", p[0], "phone", p[1], "face", "ranger")), "ranger").get("id");
            server.put("baseOrgMembers", new HashMap<>(Map.of("label", p[0], "phone", p[2], "human", human)), "ranger");
        }
        ContactsFragment contacts = open(com.apps.lifecycle.ContactsMenuButton.class);
        contacts.onRefresh(); // the pull-to-refresh listener: also fetches the people the conference job picks
        EditText filter = contacts.getView().findViewById(com.dranotix.android.patrol.R.id.contacts_filter);
        waitFor(() -> {
            filter.setText("Zhao");
            return shown(contacts.searchList).equals(List.of("Zhao Lin"));
        });
        filter.setText("3733");
        assertEquals(List.of("Zhou Bo"), shown(contacts.searchList));
        // the station's node of the org tree reads its sub-organisations from the site's organisation row
        waitFor(() -> contacts.orgRepository.findBy("label", "North Station") != null);
        new com.rallatra.patrol.PatrolTreeAdapter.RangerNode(api, contacts.orgRepository, contacts.memberRepository,
                contacts.humanRepository, contacts.orgRepository.findBy("label", "North Station")).getChildCount();
    }

    private void conferenceCallsTwoPickedPeople() throws Exception {
        PackageManager pm = activity.getPackageManager();
        PackageInfo app = new PackageInfo();
        app.packageName = CCC;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = CCC;
        shadowOf(pm).installPackage(app);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = CCC;
        main.activityInfo.name = CCC + ".Main";
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(CCC), main);
        com.apps.lifecycle.EntityStore<BaseHumans> humans = com.apps.lifecycle.BaseFragment.repository(api, BaseHumans.class);
        waitFor(() -> humans.findBy("phone", "110101") != null && humans.findBy("phone", "110102") != null);

        BaseHumanPickerFragment picker = open(com.apps.lifecycle.ConferenceMenuButton.class);
        card(picker.poiRecycler, 0).performClick(); // the picker lists by name from Z: Zhou Bo, Zhao Lin, then the site's
        card(picker.poiRecycler, 1).performClick();
        picker.actionBar.getButton("positive").performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(CCC + ".MainWithNavActivity", call.getComponent().getClassName());
        assertEquals(Set.of("110101", "110102"), Set.of(call.getStringExtra("phone1"), call.getStringExtra("phone2")));
    }

    private void dailyReportReachesTheServer() throws Exception {
        File photo = new File(android.os.Environment.getExternalStorageDirectory(), "ridge.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1});
        WorkDailyReportFragment report = open(com.apps.lifecycle.WorkDailyReportMainMenuButton.class);
        assertFalse(pickFileAndUser(report, "ridge.jpg"));
        String picked = report.selectedUsers.get(0).getLabel();
        report.todayReport.append("cleared fire line");
        press(((AppActionBar) report.getView().findViewById(R.id.daily_report_action_bar)).getButton("rightAction"));
        waitFor(() -> serverHas("workDailyReports", "title", "cleared fire line") && serverHas("workMedias", "name", "ridge"));
        waitFor(() -> top() != report); // the saved screen closes itself (a posted back press) before the menu opens
        Map<String, Object> sent = server.records("workDailyReports").get(0);
        assertEquals(1, ((List<?>) sent.get("users")).size());
        assertEquals(1, ((List<?>) sent.get("medium")).size());
        // the history lists the report; a long press shows it
        open(com.apps.lifecycle.WorkDailyReportMainMenuButton.class).getView().findViewById(R.id.work_daily_report_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        card(((WorkDailyReportRecordFragment) top()).recordList, 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cleared fire line", ((TextView) top().getView().findViewById(R.id.today_report)).getText().toString());
        assertEquals(picked, ((TextView) top().getView().findViewById(R.id.otherUser)).getText().toString().trim());
    }

    /**
     * Ticks the file in the report's file browser and picks the first person; returns whether the file was ticked
     * before. The screen then lists the file and the person.
     */
    private boolean pickFileAndUser(WorkDailyReportFragment report, String file) {
        shows(report.getView(), R.id.today_report, R.id.nextday_plan, R.id.otherMsg, R.id.daily_report_action_bar);
        press(report.getView().findViewById(R.id.otherFile));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View files = top().getView();
        View row = null;
        for (TextView name : views((ViewGroup) files, TextView.class)) {
            if (name.getText().toString().equals(file)) row = (View) name.getParent();
        }
        boolean ticked = views((ViewGroup) row, CheckBox.class).get(0).isChecked();
        row.performClick();
        ((AppActionBar) files.findViewById(R.id.action_bar)).getButton("backAction").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, report.imageAdapter.getItemCount());
        press(report.getView().findViewById(R.id.otherUser));
        BaseHumanPickerFragment picker = (BaseHumanPickerFragment) top();
        shows(picker.getView(), R.id.pois_rv, R.id.human_contact_action_bar);
        card(picker.poiRecycler, 0).performClick();
        picker.actionBar.getButton("positive").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shows(report.getView(), R.id.imageCollectGrid, R.id.userCollectGrid);
        assertEquals(1, report.userGrid.getChildCount());
        return ticked;
    }

    /** A second report, without a restart, starts with no file chosen and sends the one then chosen. */
    private void secondDailyReportStartsWithNoFiles() throws Exception {
        WorkDailyReportFragment report = open(com.apps.lifecycle.WorkDailyReportMainMenuButton.class);
        assertFalse(pickFileAndUser(report, "ridge.jpg"));
        report.todayReport.append("mapped the burnt area");
        press(((AppActionBar) report.getView().findViewById(R.id.daily_report_action_bar)).getButton("rightAction"));
        waitFor(() -> serverHas("workDailyReports", "title", "mapped the burnt area"));
        for (Map<String, Object> sent : server.records("workDailyReports"))
            if ("mapped the burnt area".equals(sent.get("title"))) assertEquals(1, ((List<?>) sent.get("medium")).size());
    }

    /** A stored report whose file list is empty, as a site report with "medium": [] is kept, shows in the history. */
    private void reportWithEmptyFileListIsListed() throws Exception {
        EntityStore<WorkDailyReport> reports = BaseFragment.repository(api, WorkDailyReport.class);
        WorkDailyReport report = reports.newEntity();
        report.reinitFrom(api, api.getApi(com.apps.lifecycle.AuthManager.class).getRequest()); // stamped now: the first row
        report.setTitle("walked the east slope");
        report.ensureMediaIds();
        reports.insert(report);
        open(com.apps.lifecycle.WorkDailyReportMainMenuButton.class).getView().findViewById(R.id.work_daily_report_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rowsShow(((WorkDailyReportRecordFragment) top()).recordList, 1);
    }

    /** A people picker open while the screen turns comes back with the activity, and a pick and Sure close it. */
    private void pickerOpenWhileTheScreenTurnsStillPicks() throws Exception {
        ActivityController<MainActivity> turning = Robolectric.buildActivity(MainActivity.class).setup();
        activity = turning.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the start it posts
        open(com.apps.lifecycle.ConferenceMenuButton.class);
        turning.recreate();
        activity = turning.get();
        shadowOf(Looper.getMainLooper()).idle();
        BaseHumanPickerFragment picker = (BaseHumanPickerFragment) top();
        card(picker.poiRecycler, 0).performClick();
        picker.actionBar.getButton("positive").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(top() instanceof BaseHumanPickerFragment);
    }
}
