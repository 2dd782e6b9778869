/*
 * Callbacks for a ready user session and for authorization state changes.
 */
package com.apps.lifecycle;

public interface SessionStateListener
{
	void onSessionReady(UserSession session);

	void onStateChanged(AuthState state, ErrorCode code);
}
