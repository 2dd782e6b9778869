/*
 * Accessors a feature exposes for display and sync: key, sync task id, descriptive text, UUIDs.
 */
package com.eldatec.aars.gis;

import java.util.List;
import java.util.UUID;

public interface FeatureInfo {
    String getKey();

    Long getSyncTaskId();

    String getTitle();
    String getDescription();
    List<UUID> getUuids();
    String getDate();
    String getName();

    String getTypeName();
}
