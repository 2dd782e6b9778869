/*
 * Actions on a user session: login, pause, logout or remove.
 */
package com.apps.lifecycle;

public enum SessionAction
{
	LOGIN,
	PAUSE,
	LOGOUT,
	REMOVE
}
