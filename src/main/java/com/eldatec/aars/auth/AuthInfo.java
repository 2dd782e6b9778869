/*
 * Maps one row of the "auths" table through the EntityTable annotation. The row holds a user's
 * credentials, the last session action with its time, an update time, a signature and its
 * signatory, and lists of authorities and resources. It also holds free-form details, a website
 * map plus one selected website, and the auth status with its time and error code. Every accessor
 * reads or writes its public field directly with no checks or copies, so callers may also use the
 * fields themselves. The only logic is toString and a migrate override that reports a table
 * version.
 */
package com.eldatec.aars.auth;

import com.apps.lifecycle.AuthState;
import com.apps.lifecycle.EntityBase;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.ErrorCode;
import com.apps.lifecycle.Identifiable;
import com.apps.lifecycle.SessionAction;

import java.util.List;
import java.util.Map;
import java.util.UUID;

@EntityTable(
   name = "auths"
)
public class AuthInfo extends EntityBase {
   public String username;
   public String password;
   /**
    * Boxed like remember, so null is a third state besides true and false, and callers must check
    * it before unboxing.
    */
   public Boolean token;
   public Boolean remember;
   public SessionAction action;
   /**
    * Time fields are boxed Longs that stay null until set; nothing here fixes their unit.
    */
   public Long actionTime;
   public Long updateTime;
   public UUID signature;
   public String signatory;
   public List<String> authorities;
   public List<String> resources;
   /**
    * Values are untyped Objects, so readers must cast them.
    */
   public Map<String, Object> details;
   public Map<String, String> websites;
   public String website;
   public AuthState status;
   public Long statusTime;
   public ErrorCode error;

   public String getUsername() {
      return this.username;
   }

   public void setUsername(String username) {
      this.username = username;
   }

   public String getPassword() {
      return this.password;
   }

   public void setPassword(String password) {
      this.password = password;
   }

   public Boolean getToken() {
      return this.token;
   }

   public void setToken(Boolean token) {
      this.token = token;
   }

   public Boolean getRemember() {
      return this.remember;
   }

   public void setRemember(Boolean remember) {
      this.remember = remember;
   }

   public SessionAction getAction() {
      return this.action;
   }

   public void setAction(SessionAction action) {
      this.action = action;
   }

   public Long getActionTime() {
      return this.actionTime;
   }

   public void setActionTime(Long actionTime) {
      this.actionTime = actionTime;
   }

   public Long getUpdateTime() {
      return this.updateTime;
   }

   public void setUpdateTime(Long updateTime) {
      this.updateTime = updateTime;
   }

   public UUID getSignature() {
      return this.signature;
   }

   public void setSignature(UUID signature) {
      this.signature = signature;
   }

   public String getSignatory() {
      return this.signatory;
   }

   public void setSignatory(String signatory) {
      this.signatory = signatory;
   }

   public List<String> getAuthorities() {
      return this.authorities;
   }

   public void setAuthorities(List<String> authorities) {
      this.authorities = authorities;
   }

   public List<String> getResources() {
      return this.resources;
   }

   public void setResources(List<String> resources) {
      this.resources = resources;
   }

   public Map<String, Object> getDetails() {
      return this.details;
   }

   public void setDetails(Map<String, Object> details) {
      this.details = details;
   }

   public Map<String, String> getWebsites() {
      return this.websites;
   }

   public void setWebsites(Map<String, String> websites) {
      this.websites = websites;
   }

   public String getWebsite() {
      return this.website;
   }

   public void setWebsite(String website) {
      this.website = website;
   }

   public AuthState getStatus() {
      return this.status;
   }

   public void setStatus(AuthState status) {
      this.status = status;
   }

   public Long getStatusTime() {
      return this.statusTime;
   }

   public void setStatusTime(Long statusTime) {
      this.statusTime = statusTime;
   }

   public ErrorCode getError() {
      return this.error;
   }

   public void setError(ErrorCode error) {
      this.error = error;
   }

   /**
    * Prints the seventeen fields declared in this class in declaration order. String fields are
    * wrapped in single quotes, the rest use their own toString, and nulls print as null.
    */
   @Override
   public String toString() {
      return "{username=\'" + this.username + '\'' + ", password=\'" + this.password + '\'' + ", token=" + this.token + ", remember=" + this.remember + ", action=" + this.action + ", actionTime=" + this.actionTime + ", updateTime=" + this.updateTime + ", signature=" + this.signature + ", signatory=\'" + this.signatory + '\'' + ", authorities=" + this.authorities + ", resources=" + this.resources + ", details=" + this.details + ", websites=" + this.websites + ", website=\'" + this.website + '\'' + ", status=" + this.status + ", statusTime=" + this.statusTime + ", error=" + this.error + '}';
   }

   /**
    * Returns 2 when the old version is 1 and the store already has a resources column; otherwise
    * it returns oldVersion unchanged. For example, (1, column present) gives 2, (1, column absent)
    * gives 1, and (3, anything) gives 3. newVersion never affects the result.
    */
   @Override
   public int migrate(EntityStore<? extends Identifiable> store, int oldVersion, int newVersion) {
      return oldVersion == 1 && store.getColumns().getColumn("resources") != null?2:oldVersion;
   }
}
