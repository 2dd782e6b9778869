/*
 * A public class with no members or behavior of its own.
 */
package com.apps.lifecycle;

public class Marker2 {
}
