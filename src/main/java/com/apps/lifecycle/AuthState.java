/*
 * Authorization states; AuthServiceImpl maps LOGIN, PAUSE and LOGOUT to hooks and READY to none.
 */
package com.apps.lifecycle;

public enum AuthState
{
	READY,
	LOGIN,
	PAUSE,
	LOGOUT
}
