/*
 * Draw hook given the OpenGL ES GL10 handle and the current projection.
 */
package com.apps.lifecycle;

import javax.microedition.khronos.opengles.GL10;

public interface RenderListener {
    void onDraw(GL10 gl10, Projection2 projection2);
}
