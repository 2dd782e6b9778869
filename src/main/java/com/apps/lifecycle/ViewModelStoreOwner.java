/*
 * Declares one accessor through which an implementer exposes its AppPreferences store.
 */
package com.apps.lifecycle;

public interface ViewModelStoreOwner {

    AppPreferences getViewModelStore();
}
