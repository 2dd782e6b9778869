/*
 * Supplies the username and password that sendTextMail configured whenever the JavaMail session
 * asks for credentials; it is created only when both values are non-empty.
 */
package com.dranotix.android.patrol;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class SmtpAuthenticator extends Authenticator {
    public final String username;
    public final String password;

    public SmtpAuthenticator(String username, String password) {
        super();
        this.username = username;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password);
    }

}
