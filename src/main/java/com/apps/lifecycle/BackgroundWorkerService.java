/*
 * Android service that hosts the ServiceHook implementations registered with the API context and
 * forwards its own create, start and destroy callbacks to each of them. onCreate first resolves
 * the ApiImplContext from the Application, then fills the shared tasks list once and calls each
 * hook's onCreate. onStartCommand and onDestroy then walk the same list in order. Every pass holds
 * the list's lock, and an exception from one hook is swallowed so the rest still run. With debug
 * on, each phase and hook call logs its start time, and logs again past 200 ms for a phase or 100
 * ms for a hook or lock wait.
 */
package com.apps.lifecycle;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;
import java.util.Vector;

public abstract class BackgroundWorkerService extends DaemonService
{
	/**
	 * Copied from the context by getApiContext and false until then, so timing logs start only
	 * after that lookup.
	 */
	public boolean debugEnabled;
	/**
	 * A Vector whose monitor is also the lock held by every load, start and destroy pass.
	 */
	public final List<ServiceHook> tasks;
	/**
	 * Cached by getApiContext. The other methods read this field directly, so getApiContext, which
	 * onCreate calls first, must have run before them.
	 */
	public ApiImplContext apiContext;

	public BackgroundWorkerService()
	{
		super();

		this.debugEnabled = false;
		this.tasks = new Vector<ServiceHook>();
		this.apiContext = null;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returns null, so the service cannot be bound and is only started.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Resolves and caches the context and debug flag before loadBackgroundTasks, which reads
		// both fields directly.
		ApiImplContext apiContext = this.getApiContext();

		// Stays 0 when debug is off; it is read only under the same flag.
		long profilerNow = 0L;

		if (this.debugEnabled)
		{
			profilerNow = System.currentTimeMillis();

			apiContext.debug("WorkerService.loadBackgroundTasks run at " + profilerNow);
		}

		this.loadBackgroundTasks();

		if (this.debugEnabled)
		{
			// Logs a second line only when loading took over 200 ms; for example, a start at 1000
			// and a check at 1250 give 250, which is logged.
			if ((System.currentTimeMillis() - profilerNow) > 200L)
			{
				apiContext.debug("WorkerService.loadBackgroundTasks has run a long time " + (System.currentTimeMillis() - profilerNow));
			}
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);

		long profilerNow = 0L;

		if (this.debugEnabled)
		{
			profilerNow = System.currentTimeMillis();

			this.apiContext.debug("WorkerService.startBackgroundTasks run at " + profilerNow);
		}

		this.startBackgroundTasks(intent, flags, startId);

		if (this.debugEnabled)
		{
			if ((System.currentTimeMillis() - profilerNow) > 200L)
			{
				this.apiContext.debug("WorkerService.startBackgroundTasks has run a long time " + (System.currentTimeMillis() - profilerNow));
			}
		}

		// START_STICKY asks Android to recreate the service if it is killed while started.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		long profilerNow = 0L;

		if (this.debugEnabled)
		{
			profilerNow = System.currentTimeMillis();

			this.apiContext.debug("WorkerService.destroyBackgroundTasks run at " + profilerNow);
		}

		// Hooks are destroyed before super.onDestroy runs.
		this.destroyBackgroundTasks();

		if (this.debugEnabled)
		{
			if ((System.currentTimeMillis() - profilerNow) > 200L)
			{
				this.apiContext.debug("WorkerService.destroyBackgroundTasks has run a long time " + (System.currentTimeMillis() - profilerNow));
			}
		}

		super.onDestroy();
	}

	/**
	 * Calls onStartCommand on every loaded hook in list order, passing this service and the intent
	 * arguments unchanged.
	 */
	public void startBackgroundTasks(Intent intent, int flags, int startId)
	{
		long profilerNow = 0L;

		if (this.debugEnabled)
		{
			profilerNow = System.currentTimeMillis();
		}

		// the first check measures how long the lock on the task list was waited for
		synchronized (this.tasks)
		{
			if (this.debugEnabled)
			{
				if ((System.currentTimeMillis() - profilerNow) > 100L)
				{
					this.apiContext.debug("WorkerService.startBackgroundTasks synchronized has run a long time " + (System.currentTimeMillis() - profilerNow));
				}
			}

			// Iterating under the list lock keeps loadBackgroundTasks from adding hooks during
			// this pass.
			for (ServiceHook task : this.tasks)
			{
				if (this.debugEnabled)
				{
					// Reset for each hook, so the 100 ms check times only this hook's call.
					profilerNow = System.currentTimeMillis();

					this.apiContext.debug("WorkerService " + task.getClass() + ".onServiceStartCommand run at " + profilerNow);
				}

				try
				{
					task.onStartCommand(this, intent, flags, startId);
				} catch (Exception e)
				{
					// a failing task does not stop the others
				}

				if (this.debugEnabled)
				{
					if ((System.currentTimeMillis() - profilerNow) > 100L)
					{
						this.apiContext.debug("" + task.getClass() + ".onServiceStartCommand has run a long time " + (System.currentTimeMillis() - profilerNow));
					}
				}
			}
		}

	}

	/**
	 * Returns the cached context, or reads it from the Application and caches it together with its
	 * debug flag. The Application must implement ApiImplContextHolder, or a RuntimeException is
	 * thrown.
	 */
	public ApiImplContext getApiContext()
	{
		if (this.apiContext != null)
		{
			return this.apiContext;
		}

		Context context = this.getApplicationContext();

		if (!(context instanceof ApiImplContextHolder))
		{
			throw new RuntimeException("Your Application can't instanceof ApiImplContextApplication!");
		}

		this.apiContext = ((ApiImplContextHolder) context).getApiImplContext();

		this.debugEnabled = this.apiContext.isDebugEnabled();

		return this.apiContext;
	}

	/**
	 * Calls onDestroy on every hook in list order; the list itself is kept, not cleared.
	 */
	public void destroyBackgroundTasks()
	{
		long profilerNow = 0L;

		if (this.debugEnabled)
		{
			profilerNow = System.currentTimeMillis();
		}

		// the first check measures how long the lock on the task list was waited for
		synchronized (this.tasks)
		{
			if (this.debugEnabled)
			{
				if ((System.currentTimeMillis() - profilerNow) > 100L)
				{
					this.apiContext.debug("WorkerService.destroyBackgroundTasks synchronized has run a long time " + (System.currentTimeMillis() - profilerNow));
				}
			}

			for (ServiceHook task : this.tasks)
			{
				if (this.debugEnabled)
				{
					profilerNow = System.currentTimeMillis();

					this.apiContext.debug("WorkerService " + task.getClass() + ".onServiceDestroy run at " + profilerNow);
				}

				try
				{
					task.onDestroy(this);
				} catch (Exception e)
				{
					// a failing task does not stop the others
				}

				if (this.debugEnabled)
				{
					if ((System.currentTimeMillis() - profilerNow) > 100L)
					{
						this.apiContext.debug("WorkerService " + task.getClass() + ".onServiceDestroy has run a long time " + (System.currentTimeMillis() - profilerNow));
					}
				}
			}
		}
	}

	/**
	 * Fills tasks from the context's ServiceHook implementations only while the list is empty, so
	 * a repeated call reuses the same hook objects. It then calls onCreate on every hook in the
	 * list.
	 */
	public void loadBackgroundTasks()
	{
		long profilerNow = 0L;

		if (this.debugEnabled)
		{
			profilerNow = System.currentTimeMillis();
		}

		// the first check measures how long the lock on the task list was waited for
		synchronized (this.tasks)
		{
			if (this.debugEnabled)
			{
				if ((System.currentTimeMillis() - profilerNow) > 100L)
				{
					this.apiContext.debug("WorkerService.loadBackgroundTasks synchronized has run a long time " + (System.currentTimeMillis() - profilerNow));
				}
			}

			// A hook class whose instance cannot be obtained is skipped, so the list can end up
			// with fewer entries than registered classes.
			if (this.tasks.isEmpty())
			{
				for (Class<? extends ServiceHook> c : this.apiContext.getApiImpls(ServiceHook.class))
				{
					if (this.debugEnabled)
					{
						profilerNow = System.currentTimeMillis();
						this.apiContext.debug("WorkerService " + c + ".<init> run at " + profilerNow);
					}

					try
					{
						// Obtains the hook instance from the context by its class.
						ServiceHook apiService = this.apiContext.getService(c);

						this.tasks.add(apiService);
					} catch (Exception e)
					{
						// a task that cannot be created is left out
					}

					if (this.debugEnabled)
					{
						if ((System.currentTimeMillis() - profilerNow) > 100L)
						{
							this.apiContext.debug("WorkerService " + c + ".<init> has run a long time " + (System.currentTimeMillis() - profilerNow));
						}
					}
				}
			}

			// Runs on every hook in the list, including ones added by an earlier call.
			for (ServiceHook task : this.tasks)
			{
				if (this.debugEnabled)
				{
					profilerNow = System.currentTimeMillis();

					this.apiContext.debug("WorkerService " + task.getClass() + ".onServiceCreate run at " + profilerNow);
				}

				try
				{
					task.onCreate(this);
				} catch (Exception e)
				{
					// a failing task does not stop the others
				}

				if (this.debugEnabled)
				{
					if ((System.currentTimeMillis() - profilerNow) > 100L)
					{
						this.apiContext.debug("WorkerService " + task.getClass() + ".onServiceCreate has run a long time " + (System.currentTimeMillis() - profilerNow));
					}
				}
			}
		}
	}
}
