/*
 * A single shared listener that ignores clicks; the AlertDialog button still dismisses its dialog
 * by itself.
 */
package com.apps.lifecycle;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
   public static final NoOpClickListener INSTANCE = new NoOpClickListener();

   private NoOpClickListener() {
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
