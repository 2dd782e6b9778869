/*
 * Describes a login result as a string-keyed map with typed accessors for scopes, permissions,
 * user, token, websites, state and error.
 */
package com.apps.lifecycle;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

public interface AuthResultInfo extends Map<String, Object>
{
	Collection<String> getScopes();

	Collection<String> getPermissions();

	String getUsername();

	String getToken();

	UUID getUserId();

	Map<String, String> getWebsites();

	ErrorCode error();

	AuthState getState();
}
