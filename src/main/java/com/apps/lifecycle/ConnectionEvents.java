/*
 * Static adapters that forward start and stop events to a ConnectionListener; the stop form casts
 * its observable to Connection and ignores reserved.
 */
package com.apps.lifecycle;

public final class ConnectionEvents
{
	public static void notifyStarted(final Connection.ConnectionListener listener, final Connection connection)
	{
		listener.onStarted(connection);
	}

	public static void notifyStopped(final Connection.ConnectionListener listener, final Observable2<?> observable, final Object reserved)
	{
		listener.onStopped((Connection) observable);
	}
}
