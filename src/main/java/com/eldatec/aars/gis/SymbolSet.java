/*
 * Tile set holding two renderers: the circle at position 0 and the point at position 1.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.TileRenderer;
import com.apps.lifecycle.TileSet;

import java.util.ArrayList;
import java.util.List;

public class SymbolSet implements  TileSet{
    public List<SymbolRenderer> renderers = new ArrayList<>();
    public String name;

    public SymbolSet(String name) {
        this.name = name;
        renderers.add(new CircleSymbolRenderer());
        renderers.add(new PointSymbolRenderer());
    }

    @Override
    public TileRenderer getTile(int position) {
        // Positions at or past the list size give null. A negative position passes the check and
        // reaches List.get, which throws.
        return renderers.size() > position ? renderers.get(position):null;
    }

    @Override
    public int get(int id) {
        // Ids map to themselves, so an id and a position are the same number.
        return id;
    }

    @Override
    public int size() {
        return renderers.size();
    }
}
