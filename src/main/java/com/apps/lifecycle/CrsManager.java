/*
 * Contract for managing coordinate reference systems. It loads a list of systems, or a single
 * choice, for a FragmentHost and reports the result through callbacks. It also deletes the file
 * kept for a CRS, parses a CRS from a file, and exposes maps from CRS to file, from integer key to
 * SpatialReferenceSystem, and a two-level string-keyed map. String key/value pairs and cache files
 * are stored as well, and VoidCallback listeners stay registered until they are unregistered.
 */
package com.apps.lifecycle;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

public interface CrsManager {
	
	void clearCache();

	public abstract void registerCallback(VoidCallback callback);

	public abstract void loadCrsList(FragmentHost host, CrsCallback callback);

	public abstract void loadCrsFor(FragmentHost host, final CrsSelectCallback callback);

	public abstract void deleteCrsFile(FragmentHost host, final CoordinateReferenceSystem crs, final BooleanCallback callback);

	public abstract void saveValue(String key, String value);

	public abstract File getCacheFile(String key) throws IOException;

	public abstract Map<CoordinateReferenceSystem, File> getFileMap();

	public abstract Map<Integer, SpatialReferenceSystem> getCrsMap();

	public abstract CoordinateReferenceSystem parseCrs(File startFile);

	public abstract Map<String, Map<String, SpatialReferenceSystem>> getNestedMap();

	public abstract boolean hasValue(String key, String value);

	public abstract void removeValue(String key, String value);

	public abstract void unregisterCallback(VoidCallback callback);

	public interface VoidCallback {
		public abstract void onDone();
	}

	public interface CrsCallback {
		public abstract void onCrsSelected(CoordinateReferenceSystem crs);
	}

	public interface CrsSelectCallback {
		public abstract void onCrsChosen(CoordinateReferenceSystem crs);
	}

	public interface BooleanCallback {
		public abstract void onResult(boolean value);
	}
}
