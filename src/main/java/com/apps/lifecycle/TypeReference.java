package com.apps.lifecycle;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Subclassed with a concrete type argument, keeps that argument at run time for JsonCodec.
 */
public abstract class TypeReference<T> {
    public final Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
}
