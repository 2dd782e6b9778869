/*
 * Group overlay whose children are created through findOverlay and kept in a synchronized Vector.
 * getDescription joins the names of visible children and caches the result until a child is added,
 * the list is cleared or a child's visibility changes. Each Child moves its group along with it:
 * showing one shows the group, and hiding the last visible one hides the group.
 */
package com.apps.lifecycle;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public abstract class OverlayGroup extends OverlayBase implements NestedOverlay {
    public final List<Overlay> children = new Vector<>();
    /**
     * Null means the description is rebuilt on the next getDescription call.
     */
    public String cachedName = null;

    public String tag = null;
    public static List childrenOf(OverlayGroup o) {
        return o.children;
    }


    public OverlayGroup(String label, String name) {
        super(label, name);
    }

    public void invalidateName() {
        cachedName = null;
    }

    public synchronized void clearChildren() {
        children.clear();
        invalidateName();
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass invalidateName.
     */
    public synchronized Collection<? extends Overlay> getChildren() {
        return children;
    }

    /**
     * Sets a new child's initial visibility; it returns true by default, so children start
     * visible.
     */
    public boolean acceptsChild(String label, String name) {
        return true;
    }

    public void onChildVisibilityChanged(String label, String name, boolean visible) {
    }

    @Override
    public Overlay findOverlay(String label, String name) {
        // Adds a new Child on every call, even when one with the same label and name exists. The
        // lock covers the add and the cache reset together.
        Child result;
        synchronized (OverlayGroup.this) {
            children.add(result = new Child(label, name, acceptsChild(label, name)));
            invalidateName();
        }
        return result;
    }


    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public void setTag(String s) {
        this.tag = s;

    }

    @Override
    public String getDescription() {
        if (cachedName != null) {
            return cachedName;
        }
        Collection<? extends Overlay> mine = getChildren();
        if (mine == null) return cachedName;
        StringBuilder builder = new StringBuilder();
        // Hidden children and empty or null names are skipped. Each name is prefixed with a comma
        // and the leading comma is cut off, so visible names "A", "" and "B" give "A,B", and none
        // give "".
        for (Overlay layer : mine) {
            if (!layer.isVisible()) continue;
            String name = layer.getName();
            if (name != null && !"".equals(name)) {
                builder.append(",");
                builder.append(name);
            }
        }
        cachedName = builder.length() > 0 ? builder.substring(1) : "";
        return cachedName;
    }

    public class Child extends OverlayBase {
        public Child(String label, String name, boolean visible) {
            super(label, name);
            this.visible = visible;
        }

        @Override
        public void setVisible(boolean visible) {
            this.visible = visible;
            onChildVisibilityChanged(label, name, visible);
            if (visible && !OverlayGroup.this.isVisible()) {
                OverlayGroup.this.setVisible(true);
            } else if (!visible && OverlayGroup.this.isVisible()) {
                // Hide the group once none of its children is visible any more.
                Iterator<Overlay> iterator = childrenOf(OverlayGroup.this).iterator();
                boolean anyVisible = false;
                while (iterator.hasNext()) {
                    Overlay layer = iterator.next();
                    if (layer.isVisible()) {
                        anyVisible = true;
                        break;
                    }
                }
                if (!anyVisible) {
                    // Sets the field directly instead of calling setVisible, so no override of
                    // setVisible runs when the last child is hidden.
                    OverlayGroup.this.visible = false;
                }
            }
            invalidateName();
        }
    }
}
