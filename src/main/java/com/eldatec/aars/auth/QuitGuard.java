/*
 * Guards leaving an activity through the back button: a press opens an exit dialog, first asking
 * for a quit password when SettingsStore holds one. Both exit-dialog buttons finish the activity;
 * one records exitConfirmed and the other exitCancelled. The next onStart turns that choice into
 * AuthManager.resume or pause and then clears both flags. After a choice promptPending is false,
 * so the following back press passes without a dialog and re-arms the prompt. onStop resets
 * AuthManager whenever NetworkSyncChecker reports it not online-ready.
 */
package com.eldatec.aars.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.apps.lifecycle.ActivityLifecycleListener;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.NetworkSyncChecker;
import com.apps.lifecycle.SettingsStore;
import com.dranotix.android.auth.R;

@MenuButtonInfo(
   api = ActivityLifecycleListener.class
)
public class QuitGuard implements ActivityLifecycleListener {
   // Static: the choice is acted on by the next activity's onStart (each activity has its own guard).
   public static boolean exitConfirmed = false;
   public static boolean exitCancelled = false;
   /**
    * Per instance: true means the next back press runs the dialog flow. It is re-armed on create
    * with saved state and after one pass-through press.
    */
   public boolean promptPending = true;

   @Override
   public void onCreate(FragmentHost host) {
   }

   @Override
   public void onCreateWithState(FragmentHost host, Bundle savedInstanceState) {
      this.promptPending = true;
   }

   /**
    * Does nothing unless a choice is pending. exitConfirmed wins if both flags are set, though
    * confirmExit and cancelExit always set exactly one.
    */
   @Override
   public void onStart(FragmentHost host) {
      if (this.exitConfirmed) {
         host.getApiContext().getApi(AuthManager.class).resume();
      } else if (this.exitCancelled) {
         host.getApiContext().getApi(AuthManager.class).pause();
      } else {
         return;
      }

      this.exitConfirmed = false;
      this.exitCancelled = false;
   }

   @Override
   public void onResume(FragmentHost host) {
   }

   @Override
   public void onPause(FragmentHost host) {
   }

   @Override
   public void onStop(FragmentHost host) {
      AuthManager auth = host.getApiContext().getApi(AuthManager.class);
      if (!NetworkSyncChecker.isOnlineReady(auth, host.getApiContext())) {
         auth.reset();
      }

   }

   /**
    * Returns true only for the single press right after a choice; every other press opens a dialog
    * and returns false.
    */
   @Override
   public boolean onBackPressed(FragmentHost host) {
      if (!this.promptPending) {
         this.promptPending = true;
         return true;
      } else {
         String password = this.getQuitPassword(host);
         if (password != null && !password.isEmpty()) {
            this.showPasswordPrompt(host, password);
         } else {
            this.showExitDialog(host);
         }

         return false;
      }
   }

   /**
    * Returns whatever the store holds under mobile.quit.password, or null when there is no
    * SettingsStore. onBackPressed treats null and empty alike as no password.
    */
   public String getQuitPassword(FragmentHost host) {
      SettingsStore store = host.getApiContext().getApi(SettingsStore.class);
      return store == null ? null : store.get("mobile.quit.password");
   }

   public void showPasswordPrompt(FragmentHost host, String password) {
      View view = LayoutInflater.from(host.getActivity()).inflate(R.layout.popup, null, false);
      AlertDialog.Builder builder = (new AlertDialog.Builder(host.getActivity())).setView(view);
      AlertDialog dialog = builder.create();
      view.findViewById(R.id.btn_cancle).setOnClickListener((v) -> {
         dialog.dismiss();
      });
      view.findViewById(R.id.btn_confirm).setOnClickListener((v) -> {
         this.verifyPassword(view, password, dialog, host, v);
      });
      dialog.show();
   }

   /**
    * Compares with String.equals, so the match is exact and case-sensitive. On a mismatch the
    * password dialog stays open and the hint popup opens above it, so the user can try again.
    */
   private void verifyPassword(View view, String password, AlertDialog dialog, FragmentHost host, View confirmView) {
      EditText passwordInput = (EditText)view.findViewById(R.id.edThreshold);
      String input = passwordInput.getText().toString();
      if (input.equals(password)) {
         dialog.dismiss();
         this.showExitDialog(host);
      } else {
         this.showHintDialog(host);
      }
   }

   public void showHintDialog(FragmentHost host) {
      Activity activity = host.getActivity();
      View view = LayoutInflater.from(activity).inflate(R.layout.popuphints, null);
      AlertDialog dialog = (new AlertDialog.Builder(activity)).setView(view).create();
      view.findViewById(R.id.btn_queding).setOnClickListener((v) -> {
         dialog.dismiss();
      });
      dialog.show();
   }

   public void showExitDialog(FragmentHost host) {
      Activity activity = host.getActivity();
      View view = LayoutInflater.from(activity).inflate(R.layout.popupout, null);
      AuthManager auth = host.getApiContext().getApi(AuthManager.class);
      Uri redirectUri = auth.getRedirectUri();
      AlertDialog dialog = (new AlertDialog.Builder(activity)).setView(view).create();
      // With no redirect URI this button is hidden and takes no space.
      if (redirectUri == null) {
         view.findViewById(R.id.btn_cancellation).setVisibility(View.GONE);
      }

      view.findViewById(R.id.btn_cancellation).setOnClickListener((v) -> {
         this.confirmExit(dialog, host, v);
      });
      view.findViewById(R.id.btn_close).setOnClickListener((v) -> {
         this.cancelExit(dialog, host, v);
      });
      dialog.show();
   }

   /**
    * Both outcomes clear promptPending and finish the activity. They differ only in which static
    * flag is set, which decides resume versus pause in the next onStart.
    */
   private void confirmExit(AlertDialog dialog, FragmentHost host, View view) {
      dialog.dismiss();
      this.exitConfirmed = true;
      this.exitCancelled = false;
      this.promptPending = false;
      host.getActivity().finish();
   }

   private void cancelExit(AlertDialog dialog, FragmentHost host, View view) {
      dialog.dismiss();
      this.exitConfirmed = false;
      this.exitCancelled = true;
      this.promptPending = false;
      host.getActivity().finish();
   }
}
