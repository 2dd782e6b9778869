package com.dranotix.android.patrol;

import com.apps.lifecycle.MailAuthenticator;

/**
 * Holds SMTP credentials. sendTextMail creates one only when both values are non-empty.
 */
public class SmtpAuthenticator extends MailAuthenticator {
    public final String username;
    public final String password;

    public SmtpAuthenticator(String username, String password) {
        super();
        this.username = username;
        this.password = password;
    }
}
