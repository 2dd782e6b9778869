/*
 * Lists tile set names and looks up a TileSet by id.
 */
package com.apps.lifecycle;

import java.util.List;

public interface TileSetProvider {
    List<String> getNames();
    TileSet get(String id);
}
