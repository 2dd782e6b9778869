package com.eldatec.aars.data;

/**
 * Common root of the repositories; EntityRepository carries all of the behaviour.
 */
public abstract class BaseRepository {
}
