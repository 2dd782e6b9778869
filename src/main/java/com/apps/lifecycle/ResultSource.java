/*
 * Paged result that delivers DataAccess values to callbacks added with addCallback.
 */
package com.apps.lifecycle;

public interface ResultSource {
    long getPageCount();
    void addCallback(Callback<? super DataAccess> callback);
    public interface Callback<T>{
        public void accept(T t);
    }
}
