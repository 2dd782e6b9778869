/*
 * Declares how database URIs become files and names. A URI, optionally with path segments,
 * resolves to a file under the root directory. URIs, names and paths are built from segment lists,
 * and a table is classified as one of the TableType kinds.
 */
package com.apps.lifecycle;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface DatabaseResolver
{
	File getFile(Uri u) throws IOException;

	File getFile(Uri u, List<String> path) throws IOException;

	Uri getBaseUri();

	Uri buildUri(Uri baseUri, String uriString, TableType type);

	String buildName(List<String> path);

	String buildPath(List<String> path);

	String joinSegments(List<String> path);

	File getRootDir() throws IOException;

	TableType resolveTableType(String tableName, List<String> path);

	enum TableType
	{
		UNKNOWN,
		MASTER,
		ENTITY,
		ENTITY_COLUMNS,
		ENTITY_GEOMETRY_COLUMNS,
		ENTITY_VERSION
	}
}
