/*
 * Persisted record, stored in the authWebsites table, that links a user to one website. It holds
 * the website's path, auth type, resource and authority lists, free-form attributes, scope, error
 * and version. Values live in public fields that the accessors read and write directly. copyFrom
 * merges another record into this one field by field. The assignTo helpers read typed values out
 * of the attributes map, and migrate reports which schema version the stored rows can be treated
 * as.
 */
package com.eldatec.aars.auth;

import com.apps.lifecycle.AuthState;
import com.apps.lifecycle.EntityBase;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.Identifiable;
import com.apps.lifecycle.ErrorCode;
import com.apps.lifecycle.SessionAction;
import com.apps.lifecycle.EntityTable;

import java.util.List;
import java.util.Map;
import java.util.UUID;

@EntityTable(name = "authWebsites")
public class AuthWebsite extends EntityBase {


    public UUID uuid;
    public String username;
    public String website;
    public UUID websiteId;
    public String path;
    public SessionAction authType;
    public String description;
    /**
     * The setters store the given lists and map by reference, so a record filled through copyFrom
     * shares them with its source.
     */
    public List<String> resources;
    public List<String> authorities;
    /**
     * Holds the assignTo, assignToLabel and assignToPath entries that the helpers below read;
     * values may be of any type.
     */
    public Map<String, Object> attributes;
    public AuthState scope;
    public ErrorCode error;
    public Long version;

    @Override
    public int migrate(EntityStore<? extends Identifiable> resultSet, int oldVersion, int newVersion) {
        if (oldVersion == 1 && resultSet.getColumns().getColumn("resources") != null) {
            return 2;
        }
        return oldVersion;
    }

    /**
     * Merges rather than replaces: each non-null value in other overwrites the matching field
     * here, and a null value leaves the current field as it is, so a partial record can patch a
     * full one. A null other does nothing. The lists and the attributes map are assigned, not
     * copied.
     */
    public void copyFrom(AuthWebsite other) {
        if (other == null) return;
        Long otherValue = other.id;
        if (otherValue != null) {
            id = otherValue;
        }
        if (other.getUuid() != null) {
            setUuid(other.getUuid());
        }
        if (other.getWebsiteId() != null) {
            setWebsiteId(other.getWebsiteId());
        }
        if (other.getWebsite() != null) {
            setWebsite(other.getWebsite());
        }
        if (other.getUsername() != null) {
            setUsername(other.getUsername());
        }
        if (other.getPath() != null) {
            setPath(other.getPath());
        }
        String meta = other.description;
        if (meta != null) {
            setDescription(meta);
        }
        if (other.getAuthType() != null) {
            setAuthType(other.getAuthType());
        }
        if (other.getResources() != null) {
            setResources(other.getResources());
        }
        if (other.getAuthorities() != null) {
            setAuthorities(other.getAuthorities());
        }
        if (other.getAttributes() != null) {
            setAttributes(other.getAttributes());
        }
        if (other.getScope() != null) {
            setScope(other.getScope());
        }
        if (other.getVersion() != null) {
            setVersion(other.getVersion());
        }
        if (other.getError() != null) {
            setError(other.getError());
        }
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWebsite(String label) {
        this.website = label;
    }

    public void setWebsiteId(UUID siteId) {
        this.websiteId = siteId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAuthType(SessionAction authType) {
        this.authType = authType;
    }

    public void setScope(AuthState scope) {
        this.scope = scope;
    }

    public void setError(ErrorCode error) {
        this.error = error;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getUsername() {
        return username;
    }

    public String getWebsite() {
        return website;
    }

    public UUID getWebsiteId() {
        return websiteId;
    }

    public String getPath() {
        return path;
    }

    public SessionAction getAuthType() {
        return authType;
    }

    public AuthState getScope() {
        return scope;
    }

    public ErrorCode getError() {
        return error;
    }


    public void setVersion(Long version) {
        this.version = version;
    }

    public Long getVersion() {
        return version;
    }

    /**
     * Accepts either a UUID object or any value whose string form parses as a UUID. A value that
     * fails to parse yields null instead of an exception, as does a missing map or key. Example:
     * the text form of a UUID returns that UUID, while "abc" returns null.
     */
    public UUID getAssignTo() {
        if (attributes != null) {
            Object v = attributes.get("assignTo");
            if (v instanceof UUID) {
                return (UUID) v;
            }
            if (v != null) {
                try {
                    return UUID.fromString(v.toString());
                } catch (Throwable ignore) {
                }
            }
        }
        return null;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    /**
     * Returns the string form of whatever is stored, so a non-string value is converted rather
     * than rejected; null when the map or key is missing.
     */
    public String getAssignToLabel() {
        if (attributes != null) {
            Object v = attributes.get("assignToLabel");
            if (v != null) {
                return v.toString();
            }
        }
        return null;
    }

    /**
     * Same lookup as getAssignToLabel, for the assignToPath key.
     */
    public String getAssignToPath() {
        if (attributes != null) {
            Object v = attributes.get("assignToPath");
            if (v != null) {
                return v.toString();
            }
        }
        return null;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setResources(List<String> resources) {
        this.resources = resources;
    }

    public List<String> getResources() {
        return resources;
    }

    public void setAuthorities(List<String> authorities) {
        this.authorities = authorities;
    }

    public List<String> getAuthorities() {
        return authorities;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
