/*
 * Lists the files in one asset folder once, at construction, and serves them by index as tiles.
 * Each getTile call builds a new AssetBitmapTile for directory/name, so each returned tile caches
 * its own decoded image and tiles share none.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.TileRenderer;
import com.apps.lifecycle.TileSet;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AssetSymbolList implements TileSet {
    public final String directory;
    public final List<String> names;
    public final ApiImplContext context;
    public final String symbolName;//文件夹名称

    public AssetSymbolList(ApiImplContext context, String directory, String name) {
        this.context = context;
        this.directory = directory;
        this.symbolName = name;
        List<String> emptyList = Collections.emptyList();
        // A listing error or a null array leaves names empty, so size() is 0 and getTile returns
        // null for every index.
        try {
            String[] strings = this.context.getContext().getAssets().list(this.directory);
            if (strings != null) {
                emptyList = Arrays.asList(strings);
            }
        } catch (IOException ignored) {
        }
        this.names = emptyList;
    }

    @Override
    public TileRenderer getTile(int position) {
        if (this.names.size() > position) {
            String assetPath = this.directory + "/" + this.names.get(position);
            return new AssetBitmapTile(this.context, assetPath);
        }
        return null;
    }

    @Override
    public int get(int position) {
        // Identity mapping: position n yields n.
        return position;
    }

    @Override
    public int size() {
        return this.names.size();
    }
}
