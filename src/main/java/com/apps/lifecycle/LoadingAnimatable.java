/*
 * Extends Animatable and adds no members, so its contract is just start, stop and isRunning.
 */
package com.apps.lifecycle;

import android.graphics.drawable.Animatable;

public interface LoadingAnimatable extends Animatable {
}
