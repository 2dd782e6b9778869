/*
 * Declares the login front end: log in with or without a remember flag, pause, resume and reset,
 * plus accessors for the current request, result, redirect URI and client config. Observers
 * registered here receive outcomes through onResult, carrying session id, server, credentials,
 * token, state and error code.
 */
package com.apps.lifecycle;

import android.net.Uri;

import java.util.UUID;

public interface AuthManager
{
	HttpClient getConfig();

	AuthRequestInfo getRequest();

	AuthResultInfo getResult();

	Uri getRedirectUri();

	void login(String username, String password, String detail);

	void login(String username, String password, String detail, boolean remember);

	void pause();

	void resume();

	void reset();

	void registerObserver(AuthObserver observer);

	void unregisterObserver(AuthObserver observer);

	void addListener(FragmentHost host);

	void removeListener(FragmentHost host);

	interface AuthObserver
	{
		void onResult(UUID sessionId, String serverUrl, String username, String password, String authToken, Boolean encrypted, AuthState status, ErrorCode code);
	}
}
