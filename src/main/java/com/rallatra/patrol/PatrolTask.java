/*
 * Abstract task that subclasses implement through execute, given a RecordMarker.
 */
package com.rallatra.patrol;

public abstract class PatrolTask {
    public PatrolTask() {
        DeviceIdentifier.generateUniqueId();
    }

    public abstract void execute(RecordMarker task);
}
