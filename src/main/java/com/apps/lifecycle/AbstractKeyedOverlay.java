/*
 * Overlay base that stores a fixed string key and returns it from getKey, while name and tag go to
 * OverlayBase.
 */
package com.apps.lifecycle;

public abstract class AbstractKeyedOverlay extends OverlayBase implements KeyedOverlay  {
    public final String key;

    public AbstractKeyedOverlay(String key, String name, String tag) {
        super(name, tag);
        this.key = key;
    }

    @Override
    public String getKey() {
        return this.key;
    }
}
