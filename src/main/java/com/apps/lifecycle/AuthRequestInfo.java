/*
 * Describes an authorization request as a string-keyed map with typed accessors for scopes,
 * redirect URL, client, realm, user, token, session, state and error.
 */
package com.apps.lifecycle;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

public interface AuthRequestInfo extends Map<String, Object>
{
	Collection<String> getScopes();

	Object property(String scope);

	String getRedirectUrl();

	UUID getRequestId();

	String getClientId();

	String getRealm();

	String getUsername();

	String getToken();

	UUID getUserId();

	UUID getSessionId();

	ErrorCode error();

	AuthState getState();

	String url();
}
