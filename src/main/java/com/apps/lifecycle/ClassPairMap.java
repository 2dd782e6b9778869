package com.apps.lifecycle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of every module registry: pairs an API type with the classes registered to implement it,
 * in registration order. A module's ApiImplBundle extends its registry and so serves the pairs
 * as an {@link ApiImplProvider}.
 */
public class ClassPairMap {
	private final Map<Class<?>, List<Class<?>>> pairs = new LinkedHashMap<>();

	/**
	 * Adds the implementations to those already registered for api; a class already listed is
	 * not added twice.
	 */
	public void add(Class<?> api, Class<?>... impls) {
		List<Class<?>> list = pairs.get(api);
		if (list == null) {
			list = new ArrayList<>();
			pairs.put(api, list);
		}
		for (Class<?> impl : impls) {
			if (!list.contains(impl)) {
				list.add(impl);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public <T> Collection<Class<? extends T>> getApiImpls(Class<T> api) {
		List<Class<?>> list = pairs.get(api);
		if (list == null) {
			return Collections.emptyList();
		}
		List<Class<? extends T>> result = new ArrayList<>(list.size());
		for (Class<?> impl : list) {
			result.add((Class<? extends T>) impl);
		}
		return result;
	}
}
