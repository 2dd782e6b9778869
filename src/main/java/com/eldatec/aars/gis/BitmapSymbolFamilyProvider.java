/*
 * Exposes each entry of the bitmap_symbol_families asset folder as a symbol family and opens one
 * as an AssetSymbolList. setApiImplContext must run before getNames. get only accepts names cached
 * by an earlier successful getNames, because names starts empty.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.StringUtils4;
import com.apps.lifecycle.TileSet;
import com.apps.lifecycle.TileSetProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@MenuButtonInfo(api = TileSetProvider.class)
public class BitmapSymbolFamilyProvider implements TileSetProvider, ApiImplContextSetter {
    public List<String> names = new ArrayList<>();
    public ApiImplContext context;

    @Override
    public List<String> getNames() {
        try {
            String[] strings = this.context.getContext().getAssets().list("bitmap_symbol_families");
            if (strings != null) {
                this.names = Arrays.asList(strings);
                return this.names;
            }
        } catch (IOException ignored) {
        }
        // On failure the previously cached names are left as they were.
        return Collections.emptyList();
    }

    @Override
    public TileSet get(String family) {
        if (!this.names.contains(family))
            return null;
        // Builds the folder path with File.separator; for example, family arrows gives
        // bitmap_symbol_families/arrows.
        return new AssetSymbolList(this.context, StringUtils4.buildString(StringUtils4.newBuilder("bitmap_symbol_families"), File.separator, family), family);
    }

    @Override
    public void setApiImplContext(ApiImplContext context) {
        this.context = context;
    }
}
