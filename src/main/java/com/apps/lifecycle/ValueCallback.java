/*
 * Callback interface that receives one chosen code as a string.
 */
package com.apps.lifecycle;

public interface ValueCallback {
    void onCodeSelected(String code);
}
