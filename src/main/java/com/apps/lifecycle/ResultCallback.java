package com.apps.lifecycle;

public interface ResultCallback
{
	void onError(String message, Throwable cause);

	/**
	 * Tells whether uncaught exceptions are reported from now on.
	 */
	void setEnabled(boolean enabled);
}
