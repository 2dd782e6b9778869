/*
 * Builds each tile URL by using the overlay's subtitle as a String.format template, filled with
 * column, row and zoom as arguments 1, 2 and 3. A null subtitle, or a result that does not parse
 * as a URL, gives null.
 */
package com.eldatec.aars.amap;

import com.apps.lifecycle.FileStore;
import com.apps.lifecycle.SubtitledOverlay;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class TemplateTileProvider extends CachedTileSource {
    public TemplateTileProvider(FileStore fileStore, SubtitledOverlay overlay) {
        super(fileStore, overlay);
    }

    @Override
    public URL getTileUrl(int column, int row, int zoom) {
        String subtitle = ((SubtitledOverlay) this.overlayStyle).getSubtitle();
        if (subtitle == null) {
            return null;
        }
        try {
            // Example: with "%3$d/%1$d/%2$d" after the scheme and host, column 5, row 7 and zoom 3
            // give the path 3/5/7.
            return new URL(String.format(Locale.getDefault(), subtitle, Integer.valueOf(column), Integer.valueOf(row), Integer.valueOf(zoom)));
        } catch (MalformedURLException unused) {
            return null;
        }
    }
}
