/*
 * Clickable text span that closes its activity's privacy dialog and shows the bundled privacy page
 * in a web dialog. The callback it passes reopens the privacy dialog.
 */
package com.apps.lifecycle;

import android.text.style.ClickableSpan;
import android.view.View;

import com.dranotix.android.PrivacyActivity;

public class PrivacyPolicySpan
extends ClickableSpan {
    public final PrivacyActivity activity;

    public PrivacyPolicySpan(PrivacyActivity privacyActivity) {
        this.activity = privacyActivity;
    }

    @Override
    public void onClick(View view) {
        PrivacyActivity.closeDialog(this.activity);
        AbstractActivity.showWebDialog(this.activity, "file:///android_asset/privacy.html", ()-> PrivacyActivity.reshowPrivacyDialog(this.activity));
    }
}
