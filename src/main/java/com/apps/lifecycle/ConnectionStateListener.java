/*
 * Callbacks for a ready connection and for authorization state changes, plus status queries.
 */
package com.apps.lifecycle;

public interface ConnectionStateListener
{
	void onConnectionReady(Connection conn);

	void onStateChanged(AuthState state, ErrorCode code);

	boolean isConnected();

	boolean clear();
}
