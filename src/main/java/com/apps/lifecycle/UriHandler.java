/*
 * Receives URIs to handle and can be started and stopped.
 */
package com.apps.lifecycle;

import android.net.Uri;

public interface UriHandler
{
	void handleUri(Uri uri);

	void start();

	void stop();
}
