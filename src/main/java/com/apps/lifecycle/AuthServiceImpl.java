/*
 * Watches the AuthManager's results for a service and turns them into login, pause and logout
 * hooks. After setApiImplContext, onCreate hands the context a task that polls every 500 ms until
 * the AuthManager API is present, then registers onResult as its observer. onDestroy unregisters
 * it. The synchronized methods here are the ones that set authManager and observer. The static
 * getDataWriter finds the store behind the manager's redirect URI, and deleteEntities uses it to
 * delete the selected rows.
 */
package com.apps.lifecycle;

import android.app.Service;
import android.net.Uri;

import java.util.UUID;

public class AuthServiceImpl extends ServiceLifecycleAdapter implements ApiImplContextSetter
{
	public AuthManager authManager;
	public ApiImplContext apiContext;
	public AuthManager.AuthObserver observer;

	public AuthServiceImpl()
	{
		super();
	}

	/**
	 * Returns the store for the entity class at the AuthManager's redirect URI, obtained through
	 * the StoreProvider API. It returns null when the context, provider, AuthManager or redirect
	 * URI is missing.
	 */
	public static <E extends Identifiable> EntityStore<E> getDataWriter(final ApiImplContext apiContext, final Class<E> entityClass)
	{
		StoreProvider provider = null;
		AuthManager am = null;
		Uri dataUri = null;

		if (apiContext != null)
		{
			provider = apiContext.getApi(StoreProvider.class);

		}

		if (provider != null)
		{
			// apiContext is non-null here, because provider can only be set when it was.
			am = apiContext.getApi(AuthManager.class);

			if (am != null)
			{
				dataUri = am.getRedirectUri();
			}
		}

		if ( (provider != null) && (dataUri != null) )
		{
			return provider.getStore(dataUri, entityClass);
		}

		return null;
	}

	public static void waitForAuth(final AuthServiceImpl service)
	{
		service.waitUntilAuthenticated();
	}

	public static void deleteData(final AuthServiceImpl service, final Class entityClass, final Query command)
	{
		service.deleteEntities(entityClass, command);
	}

	/**
	 * Looks up the AuthManager and registers onResult as its observer. It returns false while the
	 * context or manager is not yet available, which makes waitUntilAuthenticated try again.
	 */
	public synchronized boolean attachObserver()
	{
		if (this.apiContext == null)
		{
			return false;
		}

		this.authManager = this.apiContext.getApi(AuthManager.class);

		if (this.authManager == null)
		{
			return false;
		}

		this.observer = this::onResult;

		this.authManager.registerObserver(this.observer);

		return true;
	}

	/**
	 * Unregisters only when an observer is attached; authManager is non-null then, because
	 * attachObserver sets the observer only after finding the manager.
	 */
	public synchronized void detachObserver()
	{
		if (this.observer != null)
		{
			this.authManager.unregisterObserver(this.observer);

			this.observer = null;
		}
	}

	/**
	 * Polls attachObserver every 500 ms until it succeeds, and an interrupt ends the wait without
	 * attaching. It waits for the AuthManager API to become available, not for a login result.
	 */
	private void waitUntilAuthenticated()
	{
		boolean authenticated = this.attachObserver();

		while (!authenticated)
		{
			try
			{
				if (this.apiContext.isDebugEnabled())
				{
					this.apiContext.debug("Auth observer task wait for auth async!");
				}

				Thread.sleep(500L);
			} catch (InterruptedException e)
			{
				break;
			}

			authenticated = this.attachObserver();
		}
	}

	/**
	 * Does nothing when no store can be resolved for the class.
	 */
	private void deleteEntities(final Class entityClass, final Query command)
	{
		EntityStore writer = AuthServiceImpl.getDataWriter(this.apiContext, entityClass);

		if (writer != null)
		{
			// Purges the rows the command selects; a null command selects every row.
			writer.delete(command != null ? command.getCondition() : null);
		}
	}

	/**
	 * Only the state decides; the token and code are ignored.
	 */
	private boolean shouldPause(final String authToken, final AuthState status, final ErrorCode code)
	{
		return status == AuthState.PAUSE;
	}

	@Override
	public void setApiImplContext(ApiImplContext apiContext)
	{
		this.apiContext = apiContext;
	}

	@Override
	public synchronized void onDestroy(Service service)
	{
		this.detachObserver();
	}

	@Override
	public void onCreate(Service service)
	{
		// Hands the wait to apiContext.execute instead of polling here; apiContext must have been
		// set through setApiImplContext first.
		this.apiContext.execute(() -> AuthServiceImpl.waitForAuth(this));
	}

	/**
	 * Calls at most one hook. Login runs when the state is LOGIN, the code is SUCCEEDED or
	 * BAD_NETWORK, the token is non-empty and a session id is given. Otherwise pause runs on
	 * PAUSE, otherwise logout runs on LOGOUT. For example, LOGIN with BAD_CREDENTIALS, or READY
	 * with any code, calls no hook.
	 */
	public synchronized void onResult(UUID sessionId, String serverUrl, String username, String password, String authToken, Boolean encrypted, AuthState status, ErrorCode code)
	{
		final boolean authenticated = (status == AuthState.LOGIN)
				&& ((code == ErrorCode.SUCCEEDED) || (code == ErrorCode.BAD_NETWORK))
				&& (authToken != null) && !authToken.isEmpty() && (sessionId != null);

		if (authenticated)
		{
			this.onLogin(username, authToken);
		}
		else if (this.shouldPause(authToken, status, code))
		{
			this.onPause(username, authToken);
		}
		else if (status == AuthState.LOGOUT)
		{
			this.onLogout(username, authToken);
		}
	}

	/**
	 * The three hooks do nothing in this class, and subclasses override them. They run while
	 * onResult holds this object's lock.
	 */
	public void onPause(final String username, final String authToken)
	{
	}

	public void onLogin(final String username, final String authToken)
	{
	}

	public void onLogout(final String username, final String authToken)
	{
	}
}
