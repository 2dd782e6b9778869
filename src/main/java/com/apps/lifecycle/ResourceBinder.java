/*
 * Binds resources into a registry for an activity, and unbinds a named module with a success flag.
 */
package com.apps.lifecycle;

import android.app.Activity;

public interface ResourceBinder {
    void bind(Activity activity, ResourceRegistry registry);

    boolean unbind(String module, ResourceRegistry registry);

}
