/*
 * Closes a given dialog if it is still showing, so it can be posted to a Handler with a delay.
 */
package com.dranotix.android.worker;

import com.apps.lifecycle.DialogBuilder;

public class DismissDialogTask implements Runnable {
    public final DialogBuilder dialog;

    public DismissDialogTask(DialogBuilder dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
