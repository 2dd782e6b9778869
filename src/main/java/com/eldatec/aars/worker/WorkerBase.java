/*
 * Abstract subclass of AbstractEntitySchema that adds no members of its own.
 */
package com.eldatec.aars.worker;

import com.apps.lifecycle.AbstractEntitySchema;

public abstract class WorkerBase extends AbstractEntitySchema {
}
