/*
 * Mutable pair of integer screen coordinates with public fields.
 */
package com.apps.lifecycle;

public class ScreenPoint {
    public int x;
    public int y;
}
