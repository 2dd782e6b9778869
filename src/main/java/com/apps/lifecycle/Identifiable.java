package com.apps.lifecycle;

/** Entity identified by a row id */
public interface Identifiable {
    Long getId();
    void setId(Long id);
    void setEs(Integer integer);
    Integer getEs();

    int migrate(EntityStore<? extends Identifiable> store, int oldVersion, int newVersion);
}
