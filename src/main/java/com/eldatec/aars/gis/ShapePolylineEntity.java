/*
 * Polyline shape stored as a user entity. It holds a JTS LineString plus a folder, description,
 * attachment ids and drawing style with preset defaults. applyDefaults runs the parent's key-based
 * initialisation and then fills a null folder and description, and initializeFromWithKeys routes
 * through it. The other five initialise overrides each run only the parent's
 * initializeWithTimestamp. ShapePolylineSync is registered as the entity listener.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AssignedEntity;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityBase;
import com.apps.lifecycle.EntityListeners;
import com.apps.lifecycle.EntityTable;
import org.locationtech.jts.geom.LineString;
import com.apps.lifecycle.SharedEntity;
import com.apps.lifecycle.StringUtils4;
import com.apps.lifecycle.TrackedEntity;
import com.apps.lifecycle.UserEntity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@EntityTable(name = "shapePolylines")
@EntityListeners(ShapePolylineSync.class)
public class ShapePolylineEntity extends UserEntity {
   public LineString geometry;
   public String folder;
   public String description;
   public Set<UUID> attachmentIds;
   /**
    * Style defaults apply to every new instance until a setter or loaded data replaces them.
    */
   public Integer lineStyle = 0;
   public Integer lineWidth = 3;
   public String lineColor = "#000000FF";
   public String fillColor = "#E9DEDE25";

   /**
    * Calls the parent's initializeFromWithKeys directly; calling this class's override would loop,
    * because that override calls applyDefaults. Only a null folder and description are filled, so
    * values set earlier are kept. Returns this for chaining.
    */
   public ShapePolylineEntity applyDefaults(ApiImplContext userContext, AuthRequestInfo requestContext) {
      super.initializeFromWithKeys(userContext, requestContext);
      if (this.folder == null) {
         // The folder default is built by StringUtils4.appendSuffix from a fixed label and an
         // underscore.
         this.folder = StringUtils4.appendSuffix("示例公司", "_");
      }

      if (this.description == null) {
         this.description = "";
      }

      return this;
   }

   public Set<UUID> getAttachmentIds() {
      return this.attachmentIds;
   }

   public void setGeometry(LineString geometry) {
      this.geometry = geometry;
   }

   public void setLineStyle(Integer lineStyle) {
      this.lineStyle = lineStyle;
   }

   public void setFolder(String folder) {
      this.folder = folder;
   }

   /**
    * A Set argument is kept by reference, so later changes by the caller show up here. Any other
    * collection is copied into a new HashSet, which drops duplicates, and null clears the field.
    */
   public void setAttachmentIds(Collection<UUID> ids) {
      if (ids instanceof Set) {
         this.attachmentIds = (Set<UUID>)ids;
      } else {
         this.attachmentIds = ids != null ? new HashSet<>(ids) : null;
      }

   }

   public String getFillColor() {
      return this.fillColor;
   }

   public void setLineWidth(Integer lineWidth) {
      this.lineWidth = lineWidth;
   }

   public void setFillColor(String fillColor) {
      this.fillColor = fillColor;
   }

   public String getLineColor() {
      return this.lineColor;
   }

   public void setLineColor(String lineColor) {
      this.lineColor = lineColor;
   }

   public Integer getLineStyle() {
      return this.lineStyle;
   }

   /**
    * Creates an empty set on first use so callers can add ids without a null check;
    * getAttachmentIds may still return null.
    */
   public Set<UUID> requireAttachmentIds() {
      if (this.attachmentIds == null) {
         this.attachmentIds = new HashSet<>();
      }

      return this.attachmentIds;
   }

   public Integer getLineWidth() {
      return this.lineWidth;
   }

   /**
    * Like the next four overrides, this runs only the parent's initializeWithTimestamp and returns
    * this under the declared type.
    */
   @Override
   public SharedEntity initializeCommon(ApiImplContext userContext) {
      super.initializeWithTimestamp(userContext);
      return this;
   }

   @Override
   public AssignedEntity initializeWithDefaults(ApiImplContext userContext) {
      super.initializeWithTimestamp(userContext);
      return this;
   }

   @Override
   public TrackedEntity initializeWithUuid(ApiImplContext userContext) {
      super.initializeWithTimestamp(userContext);
      return this;
   }

   @Override
   public EntityBase initialize(ApiImplContext userContext) {
      super.initializeWithTimestamp(userContext);
      return this;
   }

   @Override
   public UserEntity initializeWithTimestamp(ApiImplContext userContext) {
      super.initializeWithTimestamp(userContext);
      return this;
   }

   /**
    * Delegates to applyDefaults, which performs the parent's key-based initialisation before
    * filling the null-field defaults.
    */
   @Override
   public UserEntity initializeFromWithKeys(ApiImplContext userContext, AuthRequestInfo requestContext) {
      this.applyDefaults(userContext, requestContext);
      return this;
   }
}
