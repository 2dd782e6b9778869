/*
 * Looks up the implementation classes registered for a given API type.
 */
package com.apps.lifecycle;

import java.util.Collection;

public interface ApiImplProvider {

	<T> Collection<Class<? extends T>> getApiImpls(Class<T> api);

}
