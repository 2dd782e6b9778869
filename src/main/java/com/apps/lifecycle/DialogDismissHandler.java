/*
 * Stops the wrapped location listener when its dialog is dismissed, so location updates end
 * together with the dialog.
 */
package com.apps.lifecycle;

import android.content.DialogInterface;

public final class DialogDismissHandler implements DialogInterface.OnDismissListener {
   private final LocationListenerBase callback;

   @Override
   public final void onDismiss(DialogInterface dialog) {
      callback.stop();
   }

   public DialogDismissHandler(LocationListenerBase callback) {
      this.callback = callback;
   }
}
