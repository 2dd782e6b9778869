/*
 * Declares a permission check for a path and HTTP method, optionally for a subject, answering
 * granted, abstain or denied.
 */
package com.apps.lifecycle;

public interface AuthChecker
{
	AuthResult authorize(String path, HttpMethod method);

	AuthResult authorize(String path, String subject, HttpMethod method);

	enum AuthResult
	{
		GRANTED,
		ABSTAIN,
		DENIED
	}

	enum HttpMethod
	{
		GET,
		POST,
		PATCH,
		PUT,
		DELETE;

		HttpMethod()
		{
		}
	}
}
