/*
 * Wraps a ShapePolygon as a FeatureInfo list row. Display values are read straight from the
 * wrapped feature, while the row keeps its own title (returned as status) and a selection flag. A
 * feature must be set before most getters run, since they dereference it.
 */
package com.eldatec.aars.gis;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ShapePolylineListItem implements FeatureInfo {
   public ShapePolygon feature;
   public String title;
   public boolean selected = false;

   /**
    * Returns -1.0 as a marker when the polygon has no geometry.
    */
   public double getArea() {
      return this.feature.geometry != null ? this.feature.geometry.getArea() : -1.0D;
   }

   @Override
   public Long getSyncTaskId() {
      return this.feature.syncTaskId;
   }

   @Override
   public String getDate() {
      // Builds a new formatter on every call. The SS field prints milliseconds with at least two
      // digits, so 7 ms appears as 07.
      return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS").format(this.feature.timestamp);
   }

   @Override
   public String getDescription() {
      // The area as text; for example, a missing geometry gives "-1.0".
      return getArea() + "";
   }

   public String getComments() {
      return this.feature.comments;
   }

   public ShapePolygon getFeature() {
      return this.feature;
   }

   public String getFolder() {
      return this.feature.featureLabel;
   }

   @Override
   public String getKey() {
      return this.feature.sync;
   }

   @Override
   public String getName() {
      return this.feature.signatory;
   }

   @Override
   public String getTitle() {
      return this.feature.comments;
   }

   public String getStatus() {
      return this.title;
   }

   @Override
   public String getTypeName() {
      return "面积：";
   }

   @Override
   public List<UUID> getUuids() {
      // Returns a fresh list, empty when the feature has no selected ids, so callers may modify it
      // freely.
      Set<UUID> ids = this.feature.getSelectedIds();
      return ids == null ? new ArrayList<>() : new ArrayList<>(ids);
   }

   public void setFeature(ShapePolygon feature) {
      this.feature = feature;
   }

   public void setSelected(boolean selected) {
      this.selected = selected;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public boolean isSelected() {
      return this.selected;
   }
}
