package com.apps.lifecycle;

/**
 * Talks to the SSO server and its websites through the given HttpClient: login, heartbeat, logout
 * and password reset.
 */
public interface AuthStorage
{
	boolean isSsoUrl(String url);

	void heartbeat(HttpClient config);

	AuthResultInfo login(HttpClient config, String username, String password);

	AuthResultInfo websiteLogin(HttpClient config, String url);

	void resetPassword(HttpClient config, String username, String password, String captcha);

	void websiteHeartbeat(HttpClient config, String url);

	boolean logout(HttpClient config);
}
