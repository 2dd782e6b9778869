/*
 * Abstract subclass of AbstractEntitySchema that declares no members of its own.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.AbstractEntitySchema;

public abstract class GisTableBase extends AbstractEntitySchema {}
