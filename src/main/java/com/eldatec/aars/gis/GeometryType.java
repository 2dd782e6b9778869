/*
 * Lists the three geometry kinds a shape can have: point, polyline and polygon.
 */
package com.eldatec.aars.gis;

public enum GeometryType {
   POINT,
   POLYLINE,
   POLYGON;

   private GeometryType() {
   }
}
