package com.eldatec.aars.app;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ResourceChecker;

/**
 * Shows the notices the jobs hand over (region entered or left, near a checkpoint, attendance,
 * lost signal, my place) as a toast on the main thread; the first argument names the kind of
 * notice, the second is its text. A newer notice replaces the one still showing.
 */
@MenuButtonInfo(api = ResourceChecker.class)
public class ToastNoticeChecker implements ResourceChecker, ApiImplContextSetter {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ApiImplContext apiContext;
    public Toast toast;

    @Override
    public void setApiImplContext(ApiImplContext context) {
        this.apiContext = context;
    }

    /**
     * Returns false, showing nothing, for an empty text.
     */
    @Override
    public boolean check(String kind, String message) {
        if (message == null || message.isEmpty()) {
            return false;
        }
        handler.post(() -> {
            shutdown();
            toast = Toast.makeText(apiContext.getContext(), message, Toast.LENGTH_SHORT);
            toast.show();
        });
        return true;
    }

    @Override
    public void shutdown() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
