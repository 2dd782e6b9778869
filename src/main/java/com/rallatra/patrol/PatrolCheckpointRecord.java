/*
 * Holds one checkpoint visit: its point geometry, comments, label, enter flag, and the ids of the
 * checkpoint and a photo. Both initializers run the inherited key initialization and then replace
 * null comments with a single space. migrate moves the stored version from 1 to 2 when the store
 * already has a point column. The record answers PatrolRecordInfo through its comments (as
 * location text) and its photo, and returns null for the other fields.
 */
package com.rallatra.patrol;

import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.UserEntity;
import com.apps.lifecycle.Identifiable;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.StringUtils4;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

@EntityTable(name = "patrolCheckpointRecords")
public class PatrolCheckpointRecord extends UserEntity implements PatrolRecordInfo {

  public Point theGeom;
  public String comments;
  public String label;
  public boolean enter = false;
  public UUID checkpoint;
  public UUID photo;

  @Override
  public UserEntity initializeFromWithKeys(ApiImplContext context, AuthRequestInfo request) {
    super.initializeFromWithKeys(context , request);
    // A null comments value becomes one space; existing text, including an empty string, is kept.
    if(comments == null) {
      comments = " ";
    }
    return this;
  }

  @Override
  public int migrate(EntityStore<? extends Identifiable> sg, int oldVersion, int remoteVersion) {
    // Only version 1 with a column named "point" advances, to 2; every other case returns
    // oldVersion unchanged.
    if(oldVersion == 1) {
      if(sg.getColumns().getColumn("point") != null) return 2;
    }
    return oldVersion;
  }

  public PatrolCheckpointRecord initWithDefaults(ApiImplContext context , AuthRequestInfo request) {
    // Follows the same steps as initializeFromWithKeys, but calls the base method directly and
    // returns the concrete type.
    super.initializeFromWithKeys(context,request);
    if(comments == null) {
      comments = " ";
    }
    return this;
  }

  @Override
  public String getLocationText() {
    return this.comments;
  }

  @Override
  public Set<UUID> getHumanIds() {
    // Human ids, type, result, status and code are not kept and always return null; callers must
    // handle null.
    return null;
  }

  @Override
  public String getType() {
    return null;
  }

  @Override
  public String getResult() {
    return null;
  }

  @Override
  public String getStatus() {
    return null;
  }

  /**
   * getPatrol likewise returns null.
   */
  @Override
  public String getPatrol() {
    return null;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setCheckpoint(UUID checkpoint) {
    this.checkpoint = checkpoint;
  }

  public void setEnter(boolean enter) {
    this.enter = enter;
  }

  public void setPhoto(UUID photo) {
    this.photo = photo;
  }

  @Override
  public Set<UUID> getPhotoIds() {
    // The set always holds exactly one element; when photo is null, that element is null rather
    // than the set being empty.
    return Collections.singleton(getPhoto());
  }

  public UUID getCheckpoint() {
    return checkpoint;
  }

  public boolean isEnter() {
    return enter;
  }

  public UUID getPhoto() {
    return photo;
  }

  @Override
  public String toString() {
    StringBuilder sb = StringUtils4.newBuilder("PatrolCheckpointRecord{");
    sb.append("theGeom=").append(theGeom);
    sb.append(", comments='");
    StringUtils4.appendField(sb, comments, '\'', ", label='");
    StringUtils4.appendField(sb, this.label, '\'', ", enter=");
    sb.append(enter).append(", checkpoint=").append(checkpoint).append(", photo=").append(photo);
    sb.append('}');
    return sb.toString();
  }
}
