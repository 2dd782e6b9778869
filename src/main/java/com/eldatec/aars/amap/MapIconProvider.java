/*
 * Supplies the amap drawable as the map watermark, decoding a fresh Bitmap from resources on every
 * getBitmap call.
 */
package com.eldatec.aars.amap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.apps.lifecycle.BitmapProvider;
import com.dranotix.android.amap.R;

public class MapIconProvider implements BitmapProvider {
    public final Context context;

    public MapIconProvider(Context context){
        this.context=context;
    }

    @Override
    public Bitmap getBitmap() {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.amap);
    }
}
