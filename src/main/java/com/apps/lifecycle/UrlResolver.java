/*
 * A SyncHelper that resolves a labeled sync item to its URL.
 */
package com.apps.lifecycle;

import java.net.URL;

public interface UrlResolver extends SyncHelper
{
	URL resolveUrl(LabeledSyncItem item);
}
