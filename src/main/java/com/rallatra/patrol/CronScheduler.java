package com.rallatra.patrol;

import java.util.ArrayList;

/**
 * Runs a {@link PatrolTask} once on its own thread and reports the run to
 * the owning {@link TaskScheduler} and to the registered
 * {@link ErrorCallback}s.
 */
public class CronScheduler {
	
	/**
	 * The ID of this executor, used in the thread name.
	 */
	public String executorId = DeviceIdentifier.generateUniqueId();
	
	/**
	 * The task to execute.
	 */
	public PatrolTask executor;
	
	/** Self reference. */
	public CronScheduler self = this;
	
	// ...........................................................................

	/**
	 * Constructor for the executor.
	 * 
	 * @param scheduler
	 *            The reference to the {@link TaskScheduler} which manages this
	 *            executor instance.
	 * @param task
	 *            The {@link PatrolTask} to execute.
	 */
	public CronScheduler(TaskScheduler scheduler, PatrolTask task) {
		// One Tracker is created per scheduler and is passed to the executor on every run.
		super();
		this.schedule = scheduler;
		this.executor = task;
		this.tracker = new Tracker();
	}
	
	// ...........................................................................
	
	/**
	 * An {@link ArrayList} of {@link ErrorCallback}s which are notified when
	 * the execution ends.
	 */
	public ArrayList listeners = new ArrayList();
	
	// ...........................................................................
	
	/**
	 * Inform the listeners that the execution ended, passing the error if
	 * there was one.
	 */
	private void fireListeners(Throwable throwable) {
		// Iteration holds the list's lock. Code that adds or removes listeners must lock the same
		// list, or a concurrent change can throw ConcurrentModificationException.
		synchronized (this.listeners) {
			// The list is raw, so any entry that is not an ErrorCallback throws ClassCastException
			// here.
			for (ErrorCallback l : (ArrayList<ErrorCallback>) this.listeners) {
				// A null throwable means the run ended without error.
				l.onError(this, throwable);
			}
		}
	}
	
	// ...........................................................................
	
	/** The reference to the linked {@link TaskScheduler}. */
	public TaskScheduler schedule;
	
	public Tracker tracker;
	
	// ...........................................................................
	
	public long lastRunTime;
	
	// ...........................................................................
	
	public Object lock = new Object();
	
	/**
	 * Start the thread which runs the task.
	 */
	public void startThread(boolean daemon) {
		// Each call starts a new thread and overwrites this.thread, so two calls run the task
		// twice.
		synchronized (this.lock) {
			System.currentTimeMillis();
			// The name comes out as, e.g., "cron4j::scheduler[main]::executor[abc]".
			String id = "cron4j::scheduler[" + this.schedule.getThreadName() + "]::executor[" + this.executorId + "]";
			this.thread = new Thread(new LaunchTask());
			// A daemon thread does not keep the JVM alive once all other threads have ended.
			this.thread.setDaemon(daemon);
			this.thread.setName(id);
			this.thread.start();
		}
	}
	
	/**
	 * The thread in which the {@link PatrolTask} will be executed.
	 */
	public Thread thread;
	
	// ...........................................................................
	
	/**
	 * The Runnable which launches the {@link PatrolTask}.
	 */
	public class LaunchTask implements Runnable {
		
		/** Create a new LaunchTask. */
		private LaunchTask() {
			super();
		}
		
		@Override
		public void run() {
			// Set before notifyStarted, so a run that fails still records its start time.
			CronScheduler.this.lastRunTime = System.currentTimeMillis();
			try {
				CronScheduler.this.schedule.notifyStarted(CronScheduler.this.self);
				CronScheduler.this.executor.execute(CronScheduler.this.tracker);
				// Reached only when execute returns normally. A throw from notifyStarted or
				// notifyFinished also takes the error path.
				CronScheduler.this.schedule.notifyFinished(CronScheduler.this.self);
			} catch (Throwable t) {
				// The finally block informs listeners and removes the task even if notifyError
				// throws. That exception then leaves run after the removal.
				try {
					CronScheduler.this.schedule.notifyError(CronScheduler.this.self, t);
				} finally {
					CronScheduler.this.fireListeners(t);
					CronScheduler.this.schedule.removeTask(CronScheduler.this.self);
				}
				// Returns so the success path below does not fire the listeners a second time.
				return;
			}
			// On success, listeners get a null throwable before the task is removed.
			CronScheduler.this.fireListeners(null);
			CronScheduler.this.schedule.removeTask(CronScheduler.this.self);
		}
		
		// ...................................................................

	}
	
	// ...........................................................................

	/**
	 * Context handed to the executed task.
	 */
	public class Tracker implements RecordMarker {
	}

	// ...........................................................................
	
}
