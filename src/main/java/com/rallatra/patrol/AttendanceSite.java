/*
 * Attendance site entity for the attendanceSites table, with assigned ids, a label, a point with a
 * buffer, a note and time ids. Its collection setters store any Set as given, so the caller shares
 * it, and copy other collections into a HashSet.
 */
package com.rallatra.patrol;

import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.RemoteEntity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@EntityTable(name = "attendanceSites")
public class AttendanceSite extends RemoteEntity {
	public Set<UUID> assignTo;
	public String label;
	public Point theGeom;
	public Double buffer;
	public String note;
	
	public Double getBuffer() {
		return buffer;
	}
	public void setBuffer(Double buffer) {
		this.buffer = buffer;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setAssignTo(Collection<UUID> collection) {
		if (collection instanceof Set) {
			assignTo = (Set<UUID>) collection;
		} else {
			assignTo = collection == null ? null : new HashSet<>(collection);
		}
	}
	public Set<UUID> getAssignTo() {
		return assignTo;
	}
	public Set<UUID> times;
	public void setTimes(Collection<UUID> collection) {
		// Null and any Set are stored directly; a List such as [a, a, b] is copied and stored as
		// {a, b}.
		times = collection == null || collection instanceof Set ? (Set<UUID>) collection : new HashSet<>(collection);
	}
	public Set<UUID> getTimes() {
		return times;
	}
}
