/*
 * Abstract subclass of AbstractEntitySchema that adds no members of its own.
 */
package com.eldatec.aars.auth;

import com.apps.lifecycle.AbstractEntitySchema;

public abstract class BaseSyncService extends AbstractEntitySchema {

}
