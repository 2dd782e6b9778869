/*
 * Single-method callback that delivers one String result.
 */
package com.apps.lifecycle;

public interface StringCallback {
    void onResult(String result);
}
