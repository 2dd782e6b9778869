/*
 * Component that can be paused and switched active or inactive.
 */
package com.apps.lifecycle;

public interface Pausable {

    void onPause();
    void setActive(boolean active);
}
