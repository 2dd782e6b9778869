/*
 * Entity stored in the patrolEarlyWarnings table that adds only an active flag and a title, each
 * with a plain getter and setter, to what UserEntity provides.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.UserEntity;

@EntityTable(name = "patrolEarlyWarnings")
public class PatrolEarlyWarning extends UserEntity {
    public boolean active;
    public String title;

    public PatrolEarlyWarning() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public String getTitle() {
        return title;
    }
}
