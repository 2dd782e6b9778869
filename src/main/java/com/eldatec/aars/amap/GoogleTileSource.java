package com.eldatec.aars.amap;

import com.apps.lifecycle.FileStore;
import com.apps.lifecycle.OverlayItem;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class GoogleTileSource extends CachedTileSource {

    public GoogleTileSource(FileStore fileLoader, OverlayItem style) {
        super(fileLoader, style);
    }

    public String getUrlTemplate() {
        // Picks one of four hosts, mt0 to mt3, from the current time in milliseconds modulo 4,
        // spreading requests across them.
        int server = (int) (System.currentTimeMillis() % 4);
        return String.format(Locale.getDefault(), "http://mt%d.google.cn/vt", server) + "/lyrs=y@198&hl=zh-CN&gl=cn&src=app&x=%d&y=%d&z=%d&s=";
    }

    @Override
    public URL getTileUrl(int column, int row, int zoom) {
        String template = getUrlTemplate();
        if (template == null) {
            return null;
        } else {
            try {
                // The template's three %d slots take column, row and zoom in that order; a
                // malformed result gives null.
                return new URL(String.format(Locale.getDefault(), template, column, row, zoom));
            } catch (MalformedURLException e) {
                return null;
            }
        }
    }
}
