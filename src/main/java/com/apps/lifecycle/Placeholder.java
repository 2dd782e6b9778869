/*
 * Declares an empty public class with no fields or methods.
 */
package com.apps.lifecycle;

public class Placeholder {
}
