/*
 * Record of one security authority, synced through RemoteEntity and stored by
 * SecurityAuthorityTable.
 */
package com.eldatec.aars.auth;

import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.RemoteEntity;

@EntityTable(
        name = "securityAuthorities"
)
public class SecurityAuthority extends RemoteEntity {

    public String name;

    public String label;

    public String comments;

    /**
     * label has only a setter and comments has neither getter nor setter, so the table reads both
     * as fields directly.
     */
    public String authority;

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getName() {
        return name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The authority field and the inherited fields are left out of this text.
     */
    @Override
    public String toString() {
        return "SecurityAuthority{" +
                "name='" + name + '\'' +
                ", label='" + label + '\'' +
                ", comments='" + comments + '\'' +
                '}';
    }
}
