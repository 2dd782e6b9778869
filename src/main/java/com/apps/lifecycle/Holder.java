package com.apps.lifecycle;

/**
 * A mutable slot for one value, shared between a producer and the tasks it hands work to.
 */
public class Holder<T> {
    public volatile T value;

    public Holder() {
    }

    public Holder(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
