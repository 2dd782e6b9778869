/*
 * Host activity that chooses the shown fragment, registers menu button names, forwards each
 * lifecycle step to a SophixPatchHelper after the base call, and gates startup on privacy consent.
 * onCreate reads SP_IS_FIRST_ENTER_APP, which PrivacyActivity sets true on agreement; without it
 * the activity hands over to PrivacyActivity in a new, cleared task and finishes. Each resume also
 * warns when mock locations are allowed on older Android versions.
 */
package com.dranotix.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.apps.lifecycle.AbstractActivity;
import com.apps.lifecycle.AbstractMapFragment;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.MapFragment;
import com.apps.lifecycle.MainMenuFragment;
import com.apps.lifecycle.NetworkSyncChecker;
import com.apps.lifecycle.SophixPatchHelper;
import com.dranotix.android.auth.AuthLoginFragment;

public class MainActivity extends AbstractActivity {

    @Override
    public void onPermissionsResult(String... permissions) {
        for (String permission : permissions) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                finishActivity();
            }
        }
    }
    @Override
    public void showMapFragment(boolean fromBack, boolean addToBackStack) {
        AbstractMapFragment mapFragment = new MapFragment();
        if (fromBack) {
            mapFragment.hostHandlesBack = true;
        }
        showFragment(mapFragment, addToBackStack);
    }
    @Override
    public void showMapFragment(boolean addToBackStack) {
        showMapFragment(false, addToBackStack);
    }
    /**
     * The empty state is the main menu fragment.
     */
    @Override
    public void showEmptyFragment(boolean addToBackStack) {
        showFragment(new MainMenuFragment(), addToBackStack);
    }



    /**
     * Binds eight button names, each to a pair of position indexes, through saveButtonName.
     */
    public void registerMenuButtons() {
    	saveButtonName(0, 0, "0.EntitySyncStateMenuMapButton");
    	saveButtonName(1, 0, "MapViewButtonMapperDirection");
    	saveButtonName(0, -1, "GPSButtonMapper2Direction");
    	saveButtonName(1, -1, "LayerManagerMainMenuButton");
    	saveButtonName(2, -1, "PatrolRangerRegionMapViewButton");

        saveButtonName(-1, 0, "MainMenuMapViewButton");
        saveButtonName(-1, 2, "PatrolCheckPointOverMainMapButton");
        saveButtonName(-1, -1, "AlarmFragmentMapViewButton");
    }

    public final SophixPatchHelper prefsHelper = new SophixPatchHelper(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefsHelper.onActivityCreate();
        // Defaults to false; PrivacyActivity writes true when the user agrees, so true here means
        // consent was recorded.
        boolean isFirstTime = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SP_IS_FIRST_ENTER_APP", false);
        if (isFirstTime) {
            getApiContext().reset();
        } else {
            Intent intent = new Intent(this, PrivacyActivity.class);
            // NEW_TASK with CLEAR_TASK leaves the privacy screen as the only activity in a fresh
            // task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finishActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        prefsHelper.onActivityStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        prefsHelper.onActivityResume();

        // check install mock
        Context context = this;
        // The global setting defaults to 0 when absent.
        boolean isOpenMock = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0;
        // From API 23 this setting is no longer used, so the warning applies only up to API 22.
        if (isOpenMock && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            isOpenMock = false;
        }
        if (isOpenMock) {
            // Shown on every resume while the setting is on: Cancel finishes the activity and OK
            // opens the developer settings screen.
            new DialogBuilder.Builder(context)
                    .setTitle(context.getString(R.string.msgMockLocation))
                    .setMessage(context.getString(R.string.msgDisableMockLocation))
                    .setNegativeButton(android.R.string.cancel, (dialog, button) -> finishActivity())
                    .setPositiveButton(android.R.string.ok, (dialog, button) -> startActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS")))
                    .show();
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        prefsHelper.onActivityPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        prefsHelper.onActivityStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        prefsHelper.onActivityDestroy();
    }

    /**
     * 显示地图，需要时打开登录面板
     */
    @Override
    public void checkLoginStatus() {
        showMapFragment(true, false);
        // When isOnlineReady returns true, the same activity class is started again with an extra
        // naming AuthLoginFragment as the fragment to show.
        if (NetworkSyncChecker.isOnlineReady(getApiContext().getApi(AuthManager.class), getApiContext())) {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, activity.getClass());
            intent.putExtra("activity.fragment.classname", AuthLoginFragment.class.getName());
            activity.startActivity(intent);
        }
    }
    @Override
    public void requestStoragePermissions() {
        // Asks for all three at once, then for storage write alone again, and for background
        // location on API 29 and later.
        requestPermissions(Manifest.permission.INTERNET
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.READ_EXTERNAL_STORAGE);
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requestPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

    }
}
