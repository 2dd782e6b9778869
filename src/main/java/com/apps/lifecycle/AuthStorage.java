package com.apps.lifecycle;

/**
 * Sessions are stored per HttpClient config. Saving and removing a session also take the username.
 */
public interface AuthStorage
{
	boolean isSsoUrl(String redirectUri);

	void heartbeat(HttpClient config);

	AuthResultInfo login(HttpClient config, String cookie1, String cookie2);

	AuthResultInfo websiteLogin(HttpClient config, String cookie1);

	void resetPassword(HttpClient config, String authToken, String username, String sessionId);

	void websiteHeartbeat(HttpClient config, String username);

	boolean logout(HttpClient config);
}
