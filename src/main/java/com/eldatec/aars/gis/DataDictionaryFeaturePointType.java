/*
 * Data dictionary entry for point features. It adds required and unique flags, a size, and a
 * minimum and maximum count to DataDictionaryFeature, each held in a public field with plain
 * accessors.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.UserEntity;

@EntityTable(name = "dataDictionaryFeatureTypePoints")
public class DataDictionaryFeaturePointType extends DataDictionaryFeature {
   public boolean required;
   public boolean unique;
   public float size;
   public int maxCount;
   public int minCount;

   public int getMaxCount() {
      return this.maxCount;
   }

   public int getMinCount() {
      return this.minCount;
   }

   public boolean isRequired() {
      return this.required;
   }

   public boolean isUnique() {
      return this.unique;
   }

   /**
    * Runs the parent's update stamping and returns this instance.
    */
   @Override
   public DataDictionaryFeature stampUpdate(ApiImplContext api, AuthRequestInfo requestInfo) {
      super.stampUpdate(api, requestInfo);
      return this;
   }

   /**
    * Uses the parent's stampUpdate rather than its initializeFromWithKeys, so initialising from
    * keys stamps the entity the same way an update does.
    */
   @Override
   public UserEntity initializeFromWithKeys(ApiImplContext api, AuthRequestInfo requestInfo) {
      super.stampUpdate(api, requestInfo);
      return this;
   }

   public void setSize(float size) {
      this.size = size;
   }

   public void setMinCount(int minCount) {
      this.minCount = minCount;
   }

   public void setUnique(boolean unique) {
      this.unique = unique;
   }

   public void setMaxCount(int maxCount) {
      this.maxCount = maxCount;
   }

   public void setRequired(boolean required) {
      this.required = required;
   }

   /**
    * The label is stored in the inherited title field; this class has no label field of its own.
    */
   public void setLabel(String label) {
      this.title = label;
   }
}
