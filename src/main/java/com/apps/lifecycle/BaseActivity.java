package com.apps.lifecycle;

import android.app.ActionBar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Base of the app's activities. Fragments reach their host through it (back press, the map,
 * the main menu, the login check); the host activity overrides the navigation hooks, which do
 * nothing here. The bar, title and loading switches serve {@link FragmentHost}.
 */
public class BaseActivity extends FragmentActivity {
    public ProgressBar loadingView;

    /** Shows the main map. */
    public void showMapFragment(boolean addToBackStack) {
    }

    /** Shows the main map; fromBack lets the host handle back presses for it. */
    public void showMapFragment(boolean fromBack, boolean addToBackStack) {
        showMapFragment(addToBackStack);
    }

    /** Shows the main menu. */
    public void showEmptyFragment(boolean addToBackStack) {
    }

    /** Shows the first screen and opens the login when needed. */
    public void checkLoginStatus() {
    }

    public void setBarsVisible(boolean visible, boolean allowAnim) {
        if (visible) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setTitleVisible(boolean visible) {
        ActionBar bar = getActionBar();
        if (bar != null) {
            if (visible) {
                bar.show();
            } else {
                bar.hide();
            }
        }
    }

    /** Shows or hides an indeterminate progress indicator over the content. */
    public void setLoading(boolean loading) {
        if (loadingView == null) {
            if (!loading) {
                return;
            }
            loadingView = new ProgressBar(this);
            loadingView.setIndeterminate(true);
            ViewGroup content = findViewById(android.R.id.content);
            content.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /** Rebuilds the views of the fragment shown in the content frame. */
    public void refresh() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.widget_frame);
        if (fragment != null) {
            fm.beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();
        }
    }
}
