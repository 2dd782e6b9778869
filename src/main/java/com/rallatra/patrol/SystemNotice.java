/*
 * Notice entity for the systemNotices table, with SystemNoticeSync registered as its entity
 * listener. It holds recipient and target id sets, text fields, a point, an organization and a new
 * flag. Both set setters store a given Set directly and copy any other collection into a HashSet,
 * keeping null as null.
 */
package com.rallatra.patrol;

import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.EntityListeners;
import com.apps.lifecycle.UserEntity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@EntityTable(name = "systemNotices")
@EntityListeners(SystemNoticeSync.class)
public class SystemNotice extends UserEntity {
    public Set<UUID> recipients;
    /**
     * Defaults to true, so a notice built without calling setNew is new.
     */
    public boolean isNew = true;
    public Set<UUID> targets;
    public String title;
    public String summary;
    public String message;
    public String content;
    public String notes;
    public Point theGeom;
    public String organization;
    
    public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * A Set argument is shared with the caller, so its later changes show here; a List such as [a,
	 * a] is stored as {a}.
	 */
	public void setRecipients(Collection<UUID> collection) {
		if (collection instanceof Set) {
			recipients = (Set<UUID>) collection;
		} else {
			recipients = collection == null ? null : new HashSet<>(collection);
		}
	}
    public void setNew(boolean value) {
        this.isNew = value;
    }
    public String getSummary() {
        return summary;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }
    /**
     * Same rule as setRecipients: a Set is kept as given, other collections are copied and
     * duplicates dropped.
     */
    public void setTargets(Collection<UUID> collection) {
        if (collection instanceof Set) {
            targets = (Set<UUID>) collection;
        } else {
            targets = collection == null ? null : new HashSet<>(collection);
        }
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public Set<UUID> getRecipients() {
        return recipients;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    /**
     * Returns the value last passed to setNew, or the field's starting value if setNew was never
     * called.
     */
    public boolean isNew() {
        return isNew;
    }
    public Set<UUID> getTargets() {
        return targets;
    }
    public String getMessage() {
        return message;
    }
}
