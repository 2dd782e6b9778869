/*
 * Stateless dialog button listener that only dismisses its dialog. The constructor is private, so
 * use the single shared INSTANCE.
 */
package com.apps.lifecycle;

import android.content.DialogInterface;

public final class DismissOnClickListener
implements DialogInterface.OnClickListener {
    public static final DismissOnClickListener INSTANCE = new DismissOnClickListener();

    private DismissOnClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
