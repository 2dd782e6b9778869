package com.apps.lifecycle;

/**
 * The observer notified by an Observable2
 */
public interface Observer<T extends Observer, U extends Observable2<T>, V>
{
	/**
	 * Called with the observable that changed and that event's arguments.
	 */
	void notifyChanged(U observable, V eventArgs);
}
