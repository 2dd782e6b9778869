/*
 * Minimal key store that removes keys, tests whether a key is present, and writes boolean values.
 */
package com.apps.lifecycle;

public interface KeyValueStore {
	public abstract void remove(String key);

	public abstract boolean contains(String key);

	public abstract void put(String key, boolean value);

}
