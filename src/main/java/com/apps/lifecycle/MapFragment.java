/*
 * Concrete map fragment that adds nothing to AbstractMapFragment.
 */
package com.apps.lifecycle;

public class MapFragment
extends AbstractMapFragment {
}
