/*
 * Tile set provider that offers nothing. Both the name list and any lookup return null rather than
 * an empty result, so callers must check for null.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.TileSet;
import com.apps.lifecycle.TileSetProvider;

import java.util.List;

@MenuButtonInfo(api=TileSetProvider.class)
public class EmptyLayerSource implements TileSetProvider {


    @Override
    public List<String> getNames() {
        return null;
    }

    @Override
    public TileSet get(String s) {
        return null;
    }
}
