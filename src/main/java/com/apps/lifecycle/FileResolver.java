/*
 * Resolves a database URI and its path segments to a local file.
 */
package com.apps.lifecycle;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface FileResolver
{
	File resolveFile(DatabaseResolver parent, Uri u, List<String> path) throws IOException;
}
