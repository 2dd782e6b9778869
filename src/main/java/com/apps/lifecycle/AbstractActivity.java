/*
 * Base activity that shows one fragment container and passes lifecycle, key, back-press and
 * permission events to the fragment in it and to plugin services. onCreate builds a layout with
 * the fragment container under a splash view and loads every ActivityLifecycleListener service the
 * api context can create into plugins. When the SP_IS_FIRST_ENTER_APP preference is true, it asks
 * for storage permissions and, without saved state, polls until they are granted before running
 * startup. Startup saves a combined version code, opens the fragment named in the launching intent
 * and schedules update checks. Fragment interaction events go out to the observers list.
 */
package com.apps.lifecycle;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dranotix.android.MainActivity;
import com.dranotix.android.app.R;
import com.dranotix.view.SplashView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

abstract public class AbstractActivity extends BaseActivity
    implements FragmentHost, FragmentInteractionListener {
  /**
   * Lifecycle plugins collected once in onCreate; onStart, onResume, onPause, onStop and onDestroy
   * call them in list order, and finish() lets any of them veto closing.
   */
  public final List<ActivityLifecycleListener> plugins =
      new LinkedList<>();
  /**
   * Listeners for fragment interaction events. Reads and writes lock on the list itself because
   * addObserver, removeObserver and onFragmentInteraction may run on different threads.
   */
  public final List<FragmentInteractionListener> observers =
      new LinkedList<>();
  /**
   * Auth manager fetched lazily on the first onResume and kept afterwards; it stays null if the
   * api context has no AuthManager.
   */
  public AuthManager eventSource = null;
  /**
   * Observer currently registered on eventSource. onPause unregisters it and sets it to null, so
   * each onResume registers a new one and only one is registered at a time.
   */
  public AuthManager.AuthObserver eventListener = null;
  /**
   * Permission-denied dialog from onRequestPermissionsResult, kept so onStop can dismiss it while
   * it is showing.
   */
  public DialogBuilder dialog;
  public SplashView splashView = null;

  /**
   * Callback with no arguments that showWebDialog runs after its dialog is dismissed with the back
   * button.
   */
  public interface Callback {
    void call();
  }

  /**
   * Runs on the UI thread through dispatchOnUiThread for each auth request event, and writes to
   * the api context's debug log only when debugging is enabled there.
   */
  private void logRequest(final UUID requestId, final String method, final String url,
                            final String code, final String message, final Boolean result,
                            final AuthState state, final ErrorCode error) {
    if (getApiContext().isDebugEnabled()) {
      String requestLog = "";
      getApiContext().debug(requestLog);
    }
  }

  /**
   * Startup gate that runs startup only when both write and read external storage are granted.
   * Otherwise it posts itself again after 100 ms through retryStartupDelayed, so it keeps polling
   * until both permissions are granted.
   */
  private void initStartup(final RelativeLayout loadingView) {
    boolean alreadyGranted = true;
    if (PermissionChecker.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
        PackageManager.PERMISSION_GRANTED) {
      if (PermissionChecker.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
          PackageManager.PERMISSION_GRANTED) {
        alreadyGranted = false;
      }
    } else {
      alreadyGranted = false;
    }
    if (alreadyGranted) {
      // Update checks run 5 seconds after startup, which keeps them off the first frames of the
      // splash.
      loadingView.postDelayed(this::startApiServices, 5000);

      final Context context = getApplicationContext();
      final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
      long lastAppVersion = 0;
      try {
        // A value stored under AppVersion with another type makes getLong throw. The key is then
        // removed and lastAppVersion stays 0, so this run takes the first-run branch below.
        lastAppVersion = sp.getLong("AppVersion", 0);
      } catch (final ClassCastException e) {
        sp.edit().remove("AppVersion").apply();
      }
      final ApiImplContext apiContext = getApiContext();
      int apiServiceVersion = 0;
      // Uses the first UpdateService whose MenuButtonInfo annotation is named application and
      // whose service can be created. An error for one implementation only skips it, and if none
      // matches the service version stays 0.
      for (final Class<? extends UpdateService> api : apiContext.getApiImpls(UpdateService.class)) {
        try {
          final MenuButtonInfo menu = api.getAnnotation(MenuButtonInfo.class);
          if (menu != null && "application".equals(menu.name())) {
            final UpdateService service = apiContext.getService(api);
            if (service != null) {
              apiServiceVersion = service.getVersionCode(context);
              break;
            }
          }
        } catch (final Exception e) {
          // ignore
        }
      }
      long appVersion;
      try {
        final PackageInfo info =
            context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // Android P and later expose a long version code; older releases only have the int
        // versionCode field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          appVersion = info.getLongVersionCode();
        } else {
          appVersion = info.versionCode;
        }
      } catch (final PackageManager.NameNotFoundException e) {
        logException(e);
        appVersion = 0;
      }
      // Combined version: package version code followed by the last two digits of the service version
      final long currentVersion = appVersion * 100L + apiServiceVersion % 100;

      boolean shouldUpdateVersion = false;

      // No stored version means first run. The api context is reset, both coordinate patterns are
      // set and the menu buttons are registered; this assumes the activity is a MainActivity.
      if (lastAppVersion == 0) {
        ((MainActivity) this).getApiContext().reset();
        ValueFormatter valueFormatter = ((MainActivity) this).getApiContext().getApi(ValueFormatter.class);
        valueFormatter.setLongitudePattern(",,ddd.DDDDDD");
        valueFormatter.setLatitudePattern(",,ddd.DDDDDD");
        ((MainActivity) this).registerMenuButtons();
        shouldUpdateVersion = true;
      } else if (lastAppVersion < currentVersion) {
        AbstractMapFragment.clearButtonPrefs(((MainActivity) this).getApiContext());
        ((MainActivity) this).registerMenuButtons();
        shouldUpdateVersion = true;
      } else if (lastAppVersion > currentVersion) {
        AbstractMapFragment.clearButtonPrefs(((MainActivity) this).getApiContext());
        ((MainActivity) this).registerMenuButtons();
        shouldUpdateVersion = true;
      }
      if (shouldUpdateVersion) {
        sp.edit().putLong("AppVersion", currentVersion).apply();
      }
      Fragment fragment = null;
      final Intent intent = getIntent();
      // The launching intent can carry extra permissions to request and the class name of a
      // fragment to open. The fragment gets all intent extras as its arguments and is added to the
      // widget_frame container without a back-stack entry.
      requestPermissions(intent.getStringArrayExtra("activity.request.permissions"));
      final String fragmentClassName = intent.getStringExtra("activity.fragment.classname");
      if (fragmentClassName != null) {
        try {
          final ClassLoader loader = getClassLoader();
          fragment = (Fragment) loader
              .loadClass(fragmentClassName).newInstance();
          fragment.setArguments(intent.getExtras());
          if (fragment instanceof NewIntentListener) {
            ((NewIntentListener) fragment).onNewIntent(intent);
          }
          getSupportFragmentManager()
              .beginTransaction()
              .add(android.R.id.widget_frame, fragment, null)
              .commitAllowingStateLoss();
        } catch (final Exception e) {
          logException(e);
        }
      }
      // Login is checked only when no fragment was opened from the intent, including when creating
      // it failed.
      if (fragment == null) {
        checkLoginStatus();
      }
    } else {
      // Storage permissions not granted yet, check again shortly
      loadingView.postDelayed(() -> retryStartupDelayed(loadingView), 100);
    }
  }

  /**
   * Each shown fragment is added over the previous ones in the container, tagged with its class
   * name. With addToBackStack the back key pops it again through onBackPressed.
   */
  @Override
  public void showFragment(final Fragment fragment, final boolean addToBackStack) {
    final FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
        .add(android.R.id.widget_frame, fragment, fragment.getClass().getName());
    if (addToBackStack) {
      ft.addToBackStack(fragment.getClass().getName());
    }
    ft.commit();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    // Keep screen on if enabled in the preferences
    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    // Screen-on defaults to true when the preference was never written.
    if (sp.getBoolean("KeepScreenOn", true)) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
          WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    RelativeLayout loadingLayout = new RelativeLayout(this);
    loadingLayout.setId(android.R.id.background);

    // widget_frame is the container that every fragment lookup in this class searches; it fills
    // the loading layout.
    RelativeLayout rootView = new RelativeLayout(this);
    rootView.setId(android.R.id.widget_frame);
    loadingLayout.addView(rootView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    // The splash is added after the fragment container, so it is drawn above it. It returns
    // splash.png as its asset, 10000 ms as display time and 500 ms as loading time.
    splashView = new SplashView(this){
      @Override
      public String getAssets() {
        return "splash.png";
      }

      @Override
      public long getDisplayMillis() {
        return 10000;
      }

      @Override
      public long getLoadingMillis() {
        return 500;
      }
    };
    loadingLayout.addView(splashView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    setContentView(loadingLayout,
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                                   ViewGroup.LayoutParams.MATCH_PARENT));
    
    final ApiImplContext apiContext = getApiContext();
    // A plugin whose service throws is logged and skipped. A service of null is skipped without
    // logging.
    for (final Class<? extends ActivityLifecycleListener> api : apiContext
        .getApiImpls(ActivityLifecycleListener.class)) {
      try {
        final ActivityLifecycleListener service = apiContext.getService(api);
        if (service != null) {
          plugins.add(service);
        }
      } catch (final Exception ex) {
        logException(ex);
      }
    }
    for (final ActivityLifecycleListener plugin : plugins) {
      plugin.onCreateWithState(this, savedInstanceState);
    }

    final boolean isFirstEnter = PreferenceManager.getDefaultSharedPreferences((MainActivity)this).
            getBoolean("SP_IS_FIRST_ENTER_APP", false);
    if (isFirstEnter) {
        if (savedInstanceState == null) {
            // Startup is scheduled only on a fresh create. After recreation the fragment manager
            // restores the fragments, so the intent fragment is not added twice.
            loadingLayout.postDelayed(() -> initStartupDelayed(loadingLayout), 100);
        }
        // Posted regardless of saved state, so the permission request runs after the content view
        // is attached.
        loadingLayout.post(this::requestStoragePermissions);
    }
  }

  @Override
  @TargetApi(23)
  public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      // 101 is the request code used by requestPermission and requestPermissions. Other codes only
      // reach the superclass.
      case 101: {
        final List<String> list = new ArrayList<>();
        // Collects every permission not granted. Both branches add it, so the rationale check does
        // not change the result.
        for (int i = 0; i < permissions.length; i++) {
          if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
            final String permission = permissions[i];
            if (shouldShowRequestPermissionRationale(permission)) {
              list.add(permission);
            } else {
              list.add(permission);
            }
          }
        }
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment fragment = fragmentManager.findFragmentById(android.R.id.widget_frame);
        final boolean isBaseFragment = fragment instanceof BaseFragment;
        if (isBaseFragment) {
          // A BaseFragment in the container gets the raw result before any dialog, and afterwards
          // onRequestPermissionsDenied with the denied names.
          fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (list.size() != 0) {
          final String packageName = getPackageName();
          final DialogBuilder.Builder builder = new DialogBuilder.Builder(this);
          builder.title = getString(R.string.tips_permission);
          builder.message = getString(R.string.tips_permission_msg);
          builder.negativeText = getString(R.string.close);
          // Close passes the denied names to onPermissionsResult, which does nothing here unless a
          // subclass overrides it. Open sends the user to this package's application details
          // settings.
          builder.negativeListener = (dlg, which) -> requestPermissionsFromList(list, dlg, which);
          builder.positiveText = getString(R.string.open);
          builder.positiveListener = (dlg, which) -> openAppSettings(packageName, dlg, which);
          dialog = builder.create();
          dialog.show();
          if (isBaseFragment) {
            ((BaseFragment) fragment).onRequestPermissionsDenied(list.toArray(new String[0]));
          }
        }
        break;
      }
    }
  }

  /**
   * Static so any context can show it. The dialog cannot be cancelled by touching outside or by
   * the back key, so its back button is the only way out, and the callback runs only from there.
   */
  public static void showWebDialog(final Context context, final String url,
                                   final Callback callback) {
    final AlertDialog.Builder aBuilder = new AlertDialog.Builder(context);
    final View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_web, null);
    final WebView webView = contentView.findViewById(R.id.webview);
    webView.setWebViewClient(new WebViewClient());
    webView.loadUrl(url);
    aBuilder.setView(contentView);
    aBuilder
        .setPositiveButton(R.string.back, (dlg, which) -> {
          dlg.dismiss();
          if (callback != null) {
            callback.call();
          }
        });
    final AlertDialog ad = aBuilder.create();
    ad.setCanceledOnTouchOutside(false);
    ad.setCancelable(false);
    ad.show();
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Always throws; onResume catches the exception and hands it to handleRuntimeError.
   */
  private void verifyInitialized() {
    throw new RuntimeException();
  }

  private void initStartupDelayed(final RelativeLayout loadingLayout) {
    initStartup(loadingLayout);
  }

  /**
   * Rethrows unless the application package name equals the literal checked here. The exception
   * then leaves onResume.
   */
  private void handleRuntimeError(final RuntimeException ex) {
    if (!getApplicationInfo().packageName.equals("com.dranotix.forestry")) {
      throw ex;
    }
  }

  private void openAppSettings(final String pkgName, final DialogInterface dialog, final int which) {
    dialog.dismiss();
    final Uri packageURI = Uri.parse("package:" + pkgName);
    startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI));
  }

  private void requestPermissionsFromList(final List<String> list, final DialogInterface dialog, final int which) {
    dialog.dismiss();
    onPermissionsResult(list.toArray(new String[0]));
  }

  /**
   * Passes the name on with the argument order changed to name, x, y.
   */
  public void saveButtonName(final int x, final int y, final String name) {
    final ApiImplContext apiContext = getApiContext();
    AbstractMapFragment.saveButtonName(apiContext, name, x, y);
  }

  private void retryStartupDelayed(final RelativeLayout loadingLayout) {
    initStartup(loadingLayout);
  }

  /**
   * Rejects null and a second registration of the same observer, so each observer is notified once
   * per event.
   */
  public void addObserver(final FragmentInteractionListener observer) {
    if (observer == null) {
      throw new IllegalArgumentException("The observer is null.");
    }
    synchronized (observers) {
      if (observers.contains(observer)) {
        throw new IllegalStateException("Observer " + observer
            + " is already registered.");
      }
      observers.add(observer);
    }
  }

  @Override
  public void finish() {
    final FragmentManager fragmentManager = getSupportFragmentManager();
    final Fragment fragment = fragmentManager.findFragmentById(android.R.id.widget_frame);

    // A FinishListener fragment returning false cancels finishing, and the storage and intent
    // permissions are asked for again by calling requestPermissions with no names.
    if (fragment instanceof FinishListener) {
      final FinishListener finishListener = (FinishListener) fragment;
      if (!finishListener.onFinish()) {
        requestPermissions();
        return;
      }
    }
    // The first plugin whose onBackPressed returns false stops finishing; later plugins are not
    // asked. Permissions are requested only when the container is empty.
    for (final ActivityLifecycleListener plugin : plugins) {
      if (!plugin.onBackPressed(this)) {
        if (fragment == null) {
          requestPermissions();
        }
        return;
      }
    }
    super.finish();
  }

  /**
   * Requires the Application to implement ApiImplContextHolder, otherwise it throws. logException
   * and the startup code depend on this.
   */
  @Override
  public ApiImplContext getApiContext() {
    final Context application = getApplicationContext();
    if (application instanceof ApiImplContextHolder) {
      return ((ApiImplContextHolder) application).getApiImplContext();
    }
    throw new RuntimeException("Your Application can't instanceof AapiImplContext!");
  }

  public void logException(final Exception ex) {
    // If logging through the api context fails, including when getApiContext throws, the trace is
    // printed instead, so logging never throws.
    try {
      getApiContext().logError("AbstractActivity", ex);
    } catch (final Exception ignored){
      ex.printStackTrace();
    }
  }

  @Override
  public void onBackPressed() {
    final FragmentManager fragmentManager = getSupportFragmentManager();
    final Fragment fragment = fragmentManager.findFragmentById(android.R.id.widget_frame);
    // A BackPressListener fragment that returns true consumes the key.
    if (fragment instanceof BackPressListener) {
      if (((BackPressListener) fragment).onBackPressed()) {
        return;
      }
    }
    super.onBackPressed();
    // After the superclass pops the back stack, an empty container means nothing is left to show,
    // so the activity finishes through the vetoable finish().
    final Fragment fragment2 = fragmentManager.findFragmentById(android.R.id.widget_frame);
    if (fragment2 == null) {
      finish();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    for (final ActivityLifecycleListener plugin : plugins) {
      plugin.onPause(this);
    }
  }

  @Override
  public void onFragmentInteraction(final BaseFragment fragment, final int event) {
    final List<FragmentInteractionListener> list;
    synchronized (observers) {
      // Copies the observers under the lock and notifies them outside it. Listeners can then add
      // or remove observers during the callback without a concurrent modification, and the lock is
      // not held while they run.
      list = new LinkedList<>(observers);
    }
    for (final FragmentInteractionListener listener : list) {
      listener.onFragmentInteraction(fragment, event);
    }
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    final FragmentManager fragmentManager = getSupportFragmentManager();
    final Fragment fragment = fragmentManager.findFragmentById(android.R.id.widget_frame);
    if (fragment instanceof KeyEventCallback &&
        ((KeyEventCallback) fragment).onKeyDown(keyCode, event)) {
      return true;
    }
    // For a ResumeCallback fragment the menu key is tracked on key-down and released in onKeyUp.
    // Apps targeting below Eclair get onRelease right on key-down.
    if (fragment instanceof ResumeCallback) {
      if (keyCode == KeyEvent.KEYCODE_MENU) {
        if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.ECLAIR) {
          event.startTracking();
        } else {
          ((ResumeCallback) fragment).onRelease();
        }
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyLongPress(final int keyCode, final KeyEvent event) {
    final FragmentManager fragmentManager = getSupportFragmentManager();
    final Fragment fragment = fragmentManager.findFragmentById(android.R.id.widget_frame);
    if (fragment instanceof KeyEventCallback &&
        ((KeyEventCallback) fragment).onKeyLongPress(keyCode, event)) {
      return true;
    }
    return super.onKeyLongPress(keyCode, event);
  }

  @Override
  public boolean onKeyMultiple(final int keyCode, final int repeatCount, final KeyEvent event) {
    final FragmentManager fragmentManager = getSupportFragmentManager();
    final Fragment fragment = fragmentManager.findFragmentById(android.R.id.widget_frame);
    if (fragment instanceof KeyEventCallback &&
        ((KeyEventCallback) fragment).onKeyMultiple(keyCode, repeatCount, event)) {
      return true;
    }
    return super.onKeyMultiple(keyCode, repeatCount, event);
  }

  @Override
  public boolean onKeyUp(final int keyCode, final KeyEvent event) {
    final FragmentManager fragmentManager = getSupportFragmentManager();
    final Fragment fragment = fragmentManager.findFragmentById(android.R.id.widget_frame);
    if (fragment instanceof KeyEventCallback &&
        ((KeyEventCallback) fragment).onKeyUp(keyCode, event)) {
      return true;
    }
    if (fragment instanceof ResumeCallback) {
      // onRelease fires only for a menu key-up that onKeyDown started tracking and that was not
      // cancelled, for example by a long press.
      if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.ECLAIR &&
          keyCode == KeyEvent.KEYCODE_MENU &&
          event.isTracking() &&
          !event.isCanceled()) {
        ((ResumeCallback) fragment).onRelease();
        return true;
      }
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public void onNewIntent(final Intent intent) {
    super.onNewIntent(intent);
    final FragmentManager fragmentManager = getSupportFragmentManager();
    final Fragment fragment = fragmentManager.findFragmentById(android.R.id.widget_frame);
    // A NewIntentListener fragment returning true handles the intent alone. Otherwise the intent's
    // permissions are requested and its fragment class is opened on the back stack, unlike at
    // startup.
    if (fragment instanceof NewIntentListener &&
        ((NewIntentListener) fragment).onNewIntent(intent)) {
      return;
    }
    requestPermissions(intent.getStringArrayExtra("activity.request.permissions"));
    final String fragmentClassName = intent.getStringExtra("activity.fragment.classname");
    if (fragmentClassName != null) {
      try {
        final ClassLoader loader = getClassLoader();
        final Fragment newFragment =
            (Fragment) loader.loadClass(fragmentClassName).newInstance();
        newFragment.setArguments(intent.getExtras());
        if (newFragment instanceof NewIntentListener) {
          ((NewIntentListener) newFragment).onNewIntent(intent);
        }
        showFragment(newFragment, true);
      } catch (final Exception e) {
        logException(e);
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    for (final ActivityLifecycleListener plugin : plugins) {
      plugin.onPause(this);
    }
    // eventListener is non-null only while registered on eventSource, so eventSource is also
    // non-null here.
    if (eventListener != null) {
      eventSource.unregisterObserver(eventListener);
      eventListener = null;
    }
  }

  @Override
  public void onRestoreInstanceState(final Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    try {
      verifyInitialized();
    } catch (final RuntimeException ex) {
      handleRuntimeError(ex);
    }
    // getRequest is called only on the first successful fetch, not on every resume.
    if (eventSource == null) {
      eventSource = getApiContext().getApi(AuthManager.class);
      if (eventSource != null) {
        eventSource.getRequest();
      }
    }
    if (eventSource != null) {
      if (eventListener == null) {
        // Auth callbacks may arrive off the main thread; the lambda moves each one to the UI
        // thread before logging.
        eventListener = (requestId, method, url, code, message, result,
                         state, error) -> dispatchOnUiThread(requestId, method, url, code, message,
            result, state, error);
        eventSource.registerObserver(eventListener);
      }
    }
    for (final ActivityLifecycleListener plugin : plugins) {
      plugin.onResume(this);
    }
  }

  private void dispatchOnUiThread(final UUID requestId, final String method, final String url,
                                  final String code, final String message, final Boolean result,
                                  final AuthState state, final ErrorCode error) {
    runOnUiThread(() -> logRequest(requestId, method, url, code, message,
        result, state, error));
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStart() {
    super.onStart();
    for (final ActivityLifecycleListener plugin : plugins) {
      plugin.onStart(this);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    for (final ActivityLifecycleListener plugin : plugins) {
      plugin.onStop(this);
    }
    // Dismissed and dropped here so the dialog does not outlive the visible activity.
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
      dialog = null;
    }
  }

  /**
   * Hook called with the denied permissions when the permission dialog is closed; empty here.
   */
  public void onPermissionsResult(final String... permissions) {

  }

  public void startApiServices() {
    final ApiImplContext apiContext = getApiContext();
    for (final Class<? extends UpdateService> api : apiContext.getApiImpls(UpdateService.class)) {
      try {
        final UpdateService updateService = apiContext.getService(api);
        if (updateService != null) {
          // Each UpdateService's version check is started with callbacks that ignore the result. A
          // service that throws is logged and does not stop the rest.
          updateService.checkVersionAsync(getApplicationContext(), new UpdateService.CheckCallback() {
            @Override
            public void onCheckResult(final String latest) {
            }

            @Override
            public void onCheckDone(final String online, final String current, final String message) {
            }
          });
        }
      } catch (final Exception ex) {
        logException(ex);
      }
    }
  }

  /**
   * Rejects null and observers that are not registered, so mismatched add and remove calls fail at
   * once.
   */
  public void removeObserver(final FragmentInteractionListener observer) {
    if (observer == null) {
      throw new IllegalArgumentException("The observer is null.");
    }
    synchronized (observers) {
      final int index = observers.indexOf(observer);
      if (index == -1) {
        throw new IllegalStateException("Observer " + observer
            + " was not registered.");
      }
      observers.remove(index);
    }
  }

  /**
   * Finishes directly, skipping the fragment and plugin vetoes in finish().
   */
  public void finishActivity() {
    super.finish();
  }

  public void requestPermission(final String permission) {
    // only a missing permission is asked for; onPermissionsResult reports denied ones
    if (!PermissionUtil.hasPermission(this, permission)) {
      ActivityCompat.requestPermissions(this, new String[]{permission}, 101);
    }
  }

  public void requestStoragePermissions() {
    // INTERNET is a normal permission granted at install, so requestPermissions filters it out and
    // only the two storage permissions can be requested.
    requestPermissions(Manifest.permission.INTERNET,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE);
  }

  public void requestPermissions(final String... requestedPermissions) {
    // Does nothing for null or below Android M, where permissions are granted at install. Only
    // permissions not yet granted are requested, and none are requested if all are held.
    if (requestedPermissions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      final List<String> list = new ArrayList<>();
      for (final String permission : requestedPermissions) {
        final int result = PermissionChecker.checkPermission(this, permission);
        if (result != PackageManager.PERMISSION_GRANTED) {
          list.add(permission);
        }
      }
      if (list.size() != 0) {
        ActivityCompat.requestPermissions(this, list.toArray(new String[0]), 101);
      }
    }
  }

  /**
   * Lets fragments reach the activity through the FragmentHost interface.
   */
  @Override
  public Activity getActivity() {
    return this;
  }

}
