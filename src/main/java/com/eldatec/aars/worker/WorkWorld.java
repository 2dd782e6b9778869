/*
 * Entity for a workWorlds record holding comments, a visibility, a point geometry, one location
 * reference and three sets of referenced UUIDs. initialize sets the defaults for a new record. The
 * collection setters turn their input into sets, and the ensure methods create empty sets on
 * demand. WorkWorldSync is attached as its entity listener.
 */
package com.eldatec.aars.worker;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityTable;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.EntityListeners;
import com.apps.lifecycle.UserEntity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@EntityListeners(WorkWorldSync.class)
@EntityTable(name="workWorlds")
public class WorkWorld extends UserEntity {

  public String comments;
  public Visibility visibility;
  public Point theGeom;
  public UUID location;
  public Set<UUID> medium;
  public Set<UUID> reminds;
  public Set<UUID> humans;

  /**
   * Without auth info the record gets a random signature and an empty signatory; otherwise the
   * superclass's initializeFromWithKeys fills those fields. The call names super explicitly
   * because the override below routes back here, and calling the override would recurse without
   * end.
   */
  public WorkWorld initialize(ApiImplContext apiContext, AuthRequestInfo authInfo) {
    if (authInfo == null) {
      signature = UUID.randomUUID();
      signatory = "";
    } else {
      super.initializeFromWithKeys(apiContext, authInfo);
    }
    // These defaults apply in both branches and replace any enabled value set above.
    this.enabled = true;
    this.comments = "";
    this.setVisibility(Visibility.PUBLIC);
    return this;
  }

  @Override
  public UserEntity initializeFromWithKeys(ApiImplContext apiContext, AuthRequestInfo authInfo) {
    return this.initialize(apiContext, authInfo);
  }

  public Set<UUID> getHumans() {
    return humans;
  }

  public void setVisibility(Visibility visibility) {
    this.visibility = visibility;
  }

  public void setHumans(Collection<UUID> humans) {
    // A Set argument is kept as the same object rather than copied, and null stays null. Any other
    // collection is copied into a HashSet, so the list [a, a, b] becomes {a, b}.
    this.humans = humans instanceof Set<?> ? (Set<UUID>)humans : humans == null ? null : new HashSet<>(humans);
  }

  /**
   * Stores the location reference; getUuid reads it back.
   */
  public void setUuid(UUID location) {
    this.location = location;
  }

  public UUID getUuid() {
    return location;
  }

  public void setMedium(Collection<UUID> medium) {
    this.medium = medium instanceof Set<?> ? (Set<UUID>)medium : medium == null ? null : new HashSet<>(medium);
  }

  public Set<UUID> getMedium() {
    return medium;
  }

  public void setReminds(Collection<UUID> reminds) {
    this.reminds = reminds instanceof Set<?> ? (Set<UUID>)reminds : reminds == null ? null : new HashSet<>(reminds);
  }

  public Set<UUID> getReminds() {
    return reminds;
  }


  public Visibility getVisibility() {
    return visibility;
  }

  /**
   * Creates the set on first use, so callers can add to it even after a setter stored null.
   */
  public Set<UUID> ensureHumans() {
    if (humans == null) humans = new HashSet<>();
    return humans;
  }

  public Set<UUID> ensureMedium() {
    if (medium == null) medium = new HashSet<>();
    return medium;
  }

  public Set<UUID> ensureReminds() {
    if (reminds == null) reminds = new HashSet<>();
    return reminds;
  }
}
