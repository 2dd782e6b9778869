package com.apps.lifecycle;

/** Entity identified by a row id */
public interface Identifiable {
    Long getId();
    void setId(Long id);
    void setId(Integer integer);
    Integer getRowId();

    /**
     * Interface fields are implicitly public static final, so this constant is shared.
     */
    static String id = "id";
    int migrate(EntityStore<? extends Identifiable> store, int oldVersion, int newVersion);
}
