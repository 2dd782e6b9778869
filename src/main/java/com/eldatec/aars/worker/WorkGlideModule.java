/*
 * Subclasses AppGlideModule without overriding anything, adding no configuration.
 */
package com.eldatec.aars.worker;

import com.bumptech.glide.module.AppGlideModule;

public final class WorkGlideModule extends AppGlideModule {

}
