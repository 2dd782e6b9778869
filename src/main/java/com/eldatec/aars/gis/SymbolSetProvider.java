/*
 * Offers a single tile set named "Shape". get builds a new SymbolSet on each call for that exact
 * name and returns null for any other.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.TileSet;
import com.apps.lifecycle.TileSetProvider;

import java.util.Collections;
import java.util.List;

@MenuButtonInfo(api = TileSetProvider.class)
public class SymbolSetProvider implements TileSetProvider {
    @Override
    public List<String> getNames() {
        return Collections.singletonList("Shape");
    }

    @Override
    public TileSet get(String name) {
        // A null name throws here, because equals is called on it.
        if (!name.equals("Shape")) {
            return null;
        }
        return new SymbolSet(name);
    }
}
