/*
 * Returns Glide's request manager for the context, cast to GlideRequestManager.
 */
package com.eldatec.aars.worker;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideHelper {
    public static GlideRequestManager getManager(Context context) {
        return (GlideRequestManager) Glide.with(context);
    }
}
