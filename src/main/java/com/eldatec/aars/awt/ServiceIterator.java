/*
 * Walks a shared list of named weak references and turns each entry into a live service instance
 * as it is reached. An entry may hold an instance, a Class to instantiate, or a cleared referent,
 * which is reloaded by name through the given class loader. Every access locks the entries list,
 * so iteration stays consistent with other code that locks the same list.
 */
package com.eldatec.aars.awt;

import com.apps.lifecycle.ServiceLoadException;

import java.util.List;

public final class ServiceIterator {
    public List<NamedReference<Object>> entries;
    public ClassLoader classLoader;
    public int index = 0;

    public ServiceIterator(List<NamedReference<Object>> entries, ClassLoader classLoader) {
        this.entries = entries;
        this.classLoader = classLoader;
    }

    public boolean hasNext() {
        synchronized (entries) {
            return index < entries.size();
        }
    }

    public Object next() {
        synchronized (entries) {
            // Advances the cursor before any loading, so an entry that fails to load is not
            // retried by this iterator.
            NamedReference<Object> desc = entries.get(index++);
            Object service = desc.get();

            if (service == null || service instanceof Class) {
                String name = desc.getName();
                try {
                    if (service == null) {
                        service = Class.forName(name, true, classLoader);
                    }
                    // Needs an accessible no-argument constructor. Failures are rethrown
                    // unchecked, with the cause kept in rootCause.
                    service = ((Class<?>) service).newInstance();
                    desc = new NamedReference<>(service, name);
                    // The new instance replaces the entry in place, but it is held only weakly, so
                    // it can be collected and created again later.
                    entries.set(index - 1, desc);
                } catch (ClassNotFoundException e) {
                    ServiceLoadException error = new ServiceLoadException("No longer able to load " + name);
                    error.rootCause = e;
                    throw error;
                } catch (InstantiationException e) {
                    ServiceLoadException error = new ServiceLoadException("Cannot instantiate " + service);
                    error.rootCause = e;
                    throw error;
                } catch (IllegalAccessException e) {
                    ServiceLoadException error = new ServiceLoadException("Cannot access " + service);
                    error.rootCause = e;
                    throw error;
                }
            }

            return service;
        }
    }
}
