/*
 * Overlay subtype that declares no members of its own.
 */
package com.apps.lifecycle;

public interface OverlayItem extends Overlay {

}
