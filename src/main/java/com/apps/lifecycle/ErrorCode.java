/*
 * Outcome codes for authorization and network calls; AuthServiceImpl accepts LOGIN with either
 * SUCCEEDED or BAD_NETWORK.
 */
package com.apps.lifecycle;

public enum ErrorCode
{
	BAD_NETWORK,
	BAD_SERVER,
	BAD_CLIENT,
	BAD_REQUEST,
	BAD_CREDENTIALS,
	BAD_TOKEN,
	UNAUTHORIZED,
	UNKNOWN,
	SUCCEEDED
}
