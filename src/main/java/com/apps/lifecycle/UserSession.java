/*
 * Declares a startable, observable user session with an id, UUID and user name, whose running flag
 * can also be set directly; listeners are told when it starts or stops.
 */
package com.apps.lifecycle;

import java.util.UUID;

public interface UserSession extends Observable2<UserSession.SessionListener>, HttpClient.RequestListener2
{
	void start();

	void shutdown();

	void setRunning(boolean value);

	boolean isRunning();

	long getId();

	UUID getUuid();

	String getUsername();

	interface SessionListener extends Observer<UserSession.SessionListener, UserSession, Object>
	{
		void onStopped(UserSession session);

		void onStarted(UserSession session);
	}
}
