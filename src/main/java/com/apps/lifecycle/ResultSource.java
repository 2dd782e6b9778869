package com.apps.lifecycle;

/**
 * Result with a length; callbacks may accept DataAccess or any supertype.
 */
public interface ResultSource {
    long getLength();
    /** The length counts pages. */
    default long getPageCount() { return getLength(); }
    void addCallback(Callback<? super DataAccess> callback);
    public interface Callback<T>{
        public void accept(T t);
    }
}
