/*
 * Getters for a patrol record's timestamp, username, location text, patrol, result, status and
 * type, and sets of human and photo UUIDs.
 */
package com.rallatra.patrol;

import java.sql.Timestamp;
import java.util.Set;
import java.util.UUID;

public interface PatrolRecordInfo {
    public Timestamp getTimestamp();

    public String getUsername() ;

    String getLocationText();

    String  getPatrol();

    public Set<UUID> getHumanIds();

    public Set<UUID> getPhotoIds() ;

    String getResult();

    String getStatus();

    String getType();
}
