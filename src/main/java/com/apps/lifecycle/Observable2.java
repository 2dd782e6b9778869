package com.apps.lifecycle;

/**
 * The Observable interface
 */
public interface Observable2<T extends Observer>
{

	/**
	 * Unregister a specific observer
	 */
	void unregisterObserver(T observer);

	/**
	 * Register an observer
	 */
	void registerObserver(T observer);
}
