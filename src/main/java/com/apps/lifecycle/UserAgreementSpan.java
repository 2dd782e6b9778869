/*
 * Clickable text span that closes its activity's privacy dialog and shows the bundled agreement
 * page in a web dialog. The callback it passes reopens the privacy dialog.
 */
package com.apps.lifecycle;

import android.text.style.ClickableSpan;
import android.view.View;

import com.dranotix.android.PrivacyActivity;

public class UserAgreementSpan
extends ClickableSpan {
    public final PrivacyActivity activity;

    public UserAgreementSpan(PrivacyActivity privacyActivity) {
        this.activity = privacyActivity;
    }

    @Override
    public void onClick(View view) {
        PrivacyActivity.closeDialog(this.activity);
        AbstractActivity.showWebDialog(this.activity, "file:///android_asset/protocol.html", ()-> PrivacyActivity.reshowPrivacyDialog(this.activity));
    }
}
