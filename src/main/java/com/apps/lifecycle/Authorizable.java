/*
 * Single query for whether the implementing object is currently authorized.
 */
package com.apps.lifecycle;

public interface Authorizable
{
	boolean isAuthorized();
}
