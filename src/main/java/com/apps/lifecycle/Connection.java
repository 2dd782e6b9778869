/*
 * Declares a startable, observable connection tied to an authorization request, HTTP client and
 * URI, whose listeners are told when it starts or stops.
 */
package com.apps.lifecycle;

import android.net.Uri;

import java.util.UUID;

public interface Connection extends Observable2<Connection.ConnectionListener>, HttpClient.RequestListener2
{
	void start();

	void shutdown();

	boolean isRunning();

	long getId();

	UUID getUuid();

	AuthRequestInfo getRequest();

	HttpClient getContext();

	Uri getUri();

	String getUrl();

	interface ConnectionListener extends Observer<ConnectionListener, Connection, Object>
	{
		void onStopped(Connection connection);

		void onStarted(Connection connection);
	}
}
