/*
 * Declares an empty public class with no fields, methods or state.
 */
package com.apps.lifecycle;

public class EmptyMarker {
}
