/*
 * Entity for one secured resource, described by face, repository, property and method, together
 * with a set of authority UUIDs. SecurityResourceNotifier is attached as its listener, and
 * SecurityResourceTable stores it.
 */
package com.eldatec.aars.auth;

import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.EntityListeners;
import com.apps.lifecycle.RemoteEntity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@EntityTable(
        name = "securityResources"
)
@EntityListeners(SecurityResourceNotifier.class)
public class SecurityResource extends RemoteEntity {

    public String face;

    public String repository;

    public String property;

    public String method;

    public String label;

    public String comments;

    /**
     * Null until set. setAuthorities keeps a caller's Set object itself, so later changes to that
     * set show here.
     */
    public Set<UUID> authorities;

    public Set<UUID> getAuthorities() {
        return authorities;
    }

    public void setFace(String face) {
        this.face = face;
    }

    /**
     * A Set is stored by reference through a raw cast. Any other collection is copied into a new
     * HashSet, which collapses duplicates, so a list [a, a, b] becomes two entries; null stays
     * null.
     */
    public void setAuthorities(Collection<UUID> authorities) {
        if (authorities instanceof Set) {
            this.authorities = (Set) authorities;
        } else {
            this.authorities = authorities == null ? null : new HashSet<>(authorities);
        }
    }

    public String getFace() {
        return face;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getRepository() {
        return repository;
    }

    public void setRepository(String repository) {
        this.repository = repository;
    }

    /**
     * The authorities set and the inherited fields are left out of this text.
     */
    @Override
    public String toString() {
        return "SecurityResource{" +
                "face='" + face + '\'' +
                ", repository='" + repository + '\'' +
                ", property='" + property + '\'' +
                ", method='" + method + '\'' +
                ", label='" + label + '\'' +
                ", comments='" + comments + '\'' +
                '}';
    }
}
