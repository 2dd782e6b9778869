/*
 * Maps a localhost database URI to a file. The first path segment names a directory type under
 * root/localhost, created if needed, and the second names the file inside it.
 */
package com.apps.lifecycle;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class LocalhostFileResolver implements FileResolver
{
	/**
	 * Rejects a type containing a separator, then an empty one. It then tries mkdirs up to three
	 * times, yielding between tries. The final check uses exists, so a directory created elsewhere
	 * between attempts also counts; otherwise an IOException follows.
	 */
	public static File ensureDirectory(final File parentDir, final String type) throws IOException
	{
		if (type.contains(File.separator))
		{
			throw new IllegalArgumentException("parameter type can't contains file separator!");
		}

		if (type.isEmpty())
		{
			throw new IllegalArgumentException("parameter type can't empty!");
		}

		File localhostDir = new File(parentDir, "localhost");
		File directory = new File(localhostDir, type);
		int count = 0;

		while ((!directory.exists()) && (count < 3))
		{
			if (directory.mkdirs())
			{
				break;
			}

			Thread.yield();

			++count;
		}

		if (!directory.exists())
		{
			throw new IOException("Can't create directory: " + directory.getPath());
		}

		return directory;
	}

	@Override
	public File resolveFile(DatabaseResolver apiResolver, Uri u, List<String> path) throws IOException
	{
		// Needs at least two segments; for example, [db, main.db, x] gives the directory
		// root/localhost/db and the file main.db.
		if (path.size() < 2)
		{
			throw new IOException(u.toString() + " is not a localhost database uri!");
		}

		// Removes both segments from the caller's list, so afterwards the caller sees only the
		// remaining ones, such as [x].
		final String type = path.remove(0);
		final String dbName = path.remove(0);

		final File parent = LocalhostFileResolver.ensureDirectory(apiResolver.getRootDir(), type);

		final File file = new File(parent, dbName);

		return file;
	}
}
