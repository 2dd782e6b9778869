/*
 * Weak reference that also holds a strong name, so the referent can be recreated by name after it
 * is collected.
 */
package com.eldatec.aars.awt;

import java.lang.ref.WeakReference;

public class NamedReference<T> extends WeakReference<T> {
    public NamedReference(T referend, String name) {
        super(referend);
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public final String name;
}
