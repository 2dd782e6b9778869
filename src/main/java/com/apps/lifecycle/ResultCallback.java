package com.apps.lifecycle;

public interface ResultCallback
{
	void onError(String message, Throwable cause);

	/**
	 * A success still reports whether a database was available.
	 */
	void onSuccess(boolean databaseAvailable);
}
