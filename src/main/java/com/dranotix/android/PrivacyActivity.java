/*
 * Consent screen that shows the user agreement and privacy policy dialog until the user agrees or
 * leaves. onCreate installs an empty layout and posts showPrivacyDialog to the main looper, so the
 * dialog opens after creation finishes. Exit just finishes; Agree commits SP_IS_FIRST_ENTER_APP as
 * true and, only when that commit succeeds, starts MainActivity in a fresh task. The dialog field
 * holds the one shown dialog, and both showPrivacyDialog and closeDialog dispose of the previous
 * one first.
 */
package com.dranotix.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.lifecycle.BaseActivity;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.PrivacyPolicySpan;
import com.apps.lifecycle.UserAgreementSpan;

public class PrivacyActivity extends BaseActivity {

    /**
     * The dialog currently on screen, or null once closed.
     */
    public DialogBuilder dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new RelativeLayout(this));
        Handler handler = new Handler(getMainLooper());
        handler.post(this::showPrivacyDialog);
    }
    /**
     * 描述：获取当前app的应用名字
     */
    public static synchronized String getAppLabel(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // labelRes is 0 when the manifest label is a literal string; getString then throws and
            // null is returned.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 描述：关闭当前显示的协议对话框
     */
    public static void closeDialog(PrivacyActivity activity) {
        // No-op when no dialog is held; otherwise it is hidden if visible, cancelled and cleared.
        if (activity.dialog != null) {
            if (activity.dialog.isShowing()) {
                activity.dialog.hide();
            }
            activity.dialog.cancel();
            activity.dialog = null;
        }
    }

    /**
     * 描述：重新显示协议对话框
     */
    public static void reshowPrivacyDialog(PrivacyActivity activity) {
        // showPrivacyDialog disposes of any current dialog itself, so this can be called while one
        // is showing.
        activity.showPrivacyDialog();
    }

    /**
     * 描述：显示《个人信息保护政策》《隐私协议》
     */
    public final void showPrivacyDialog() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Disposes of any previous dialog so only one is ever held.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.hide();
            }
            dialog.cancel();
            dialog = null;
        }
        DialogBuilder.Builder builder = new DialogBuilder.Builder(this);
        String appName = getAppLabel(this);
        builder.setTitle(getString(R.string.agreenment_tip) + appName);
        View agreementView = LayoutInflater.from(this).inflate(R.layout.en_app_start_layout, null);
        String userAgreement = getString(R.string.user_agreement);
        String privacyPolicy = getString(R.string.privacy_policy);

        TextView textView = agreementView.findViewById(R.id.message_textView);
        // Both titles are formatted into the message, and their offsets in the result locate the
        // spans.
        String text = String.format(getString(R.string.agreement_message), userAgreement, privacyPolicy);


        SpannableString spanStr = new SpannableString(text);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
        // indexOf gives the first occurrence; with a message of Read Terms and Policy and a title
        // Terms, the span covers 5 to 10.
        int userAgreementStart = text.indexOf(userAgreement);
        int privacyPolicyStart = text.indexOf(privacyPolicy);

        // Each title gets a click span, an underline and blue text over the same range.
        spanStr.setSpan(new UserAgreementSpan(this),
                userAgreementStart,
                userAgreementStart + userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(underlineSpan,
                userAgreementStart,
                userAgreementStart + userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(blueSpan,
                userAgreementStart,
                userAgreementStart + userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanStr.setSpan(new PrivacyPolicySpan(this),
                privacyPolicyStart,
                privacyPolicyStart + privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // New objects here: setting an already attached span again moves it rather than adding a
        // second range.
        spanStr.setSpan(new UnderlineSpan(),
                privacyPolicyStart,
                privacyPolicyStart + privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanStr.setSpan(new ForegroundColorSpan(Color.BLUE),
                privacyPolicyStart,
                privacyPolicyStart + privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod makes the text view pass taps to clickable spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanStr);
        builder.setContentView(agreementView);
        // Exit records nothing, so the next MainActivity start comes back here.
        builder.setNegativeButton(getString(R.string.exit), (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        builder.setPositiveButton(getString(R.string.agree), (dialog, which) -> {
            dialog.dismiss();
            // commit writes synchronously, so MainActivity's onCreate already sees the flag; if it
            // fails the dialog is dismissed and the activity stays on its empty layout.
            if (prefs.edit().putBoolean("SP_IS_FIRST_ENTER_APP", true).commit()) {
                Intent  intent =  new Intent(this,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        dialog = builder.create();
        // Neither outside touches nor Back close it, leaving the two buttons as the only way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

}
