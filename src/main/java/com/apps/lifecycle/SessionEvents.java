/*
 * Static adapters that forward start and stop events to a SessionListener; the stop form casts its
 * observable to UserSession and ignores reserved.
 */
package com.apps.lifecycle;

public final class SessionEvents
{
	public static void notifyStarted(final UserSession.SessionListener listener, final UserSession session)
	{
		listener.onStarted(session);
	}

	public static void notifyStopped(final UserSession.SessionListener listener, final Observable2<?> observable, final Object reserved)
	{
		listener.onStopped((UserSession) observable);
	}
}
