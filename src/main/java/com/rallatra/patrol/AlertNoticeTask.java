/*
 * Raises a patrol reminder as an Android notification on a cron schedule. onLogin resolves the
 * auth manager, session and the notice and ranger stores (each cached in a field on first use),
 * reads the cron expression, builds the reminder text from the current user's ranger distance, and
 * enqueues a Runnable on a TaskScheduler. Each run goes through notifyFromTask to notifyIfDue,
 * which posts a notification and inserts an AlertNotice only when no notice is stored or the
 * newest one is over six minutes old. postNotification starts the alarm player and shows a
 * notification whose tap opens AlertFragment.
 */
package com.rallatra.patrol;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.AuthServiceImpl;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.EntityStore2;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.ServiceHook;
import com.apps.lifecycle.SettingsStore;
import com.dranotix.android.patrol.AlertFragment;
import com.dranotix.android.patrol.R;

import java.sql.Timestamp;
import java.util.Iterator;

@MenuButtonInfo(api=ServiceHook.class)
public class AlertNoticeTask extends AuthServiceImpl implements ServiceHook {
	@Override
	public void setApiImplContext(ApiImplContext context) {
		apiContext = context;
	}

	public AuthManager configManager;
	public AuthRequestInfo session;
	/**
	 * Does not block: it looks up AuthManager once and caches it, and if the lookup gives null
	 * every later call tries again.
	 */
	public AuthManager waitUntilAuthenticated() {
		if (configManager==null) configManager = apiContext.getApi(AuthManager.class);
		return configManager;
	}

	/**
	 * Caches the request taken from the auth manager; while no manager is available it stays null
	 * and is looked up again on the next call.
	 */
	private AuthRequestInfo getSession() {
		if (session==null && waitUntilAuthenticated()!=null) {
			session = waitUntilAuthenticated().getRequest();
		}
		return session;
	}

	public EntityStore2 eventBus;
	/** One observer for the task's life: a repeated login signal must not subscribe a second one. */
	public final EntityStore2.EntityCallback alertListener = this::onAlertEvent;

	public GlobalSettings remindSettings;

	/**
	 * Turns a stored entity into a reminder message and passes its text to the same six-minute
	 * check the scheduled task uses; entities with no message or no text are ignored.
	 */
	private void onAlertEvent(EntityStore2.Entity event) {
		PatrolRemindMessage msg = PatrolRemindMessage.fromMessage(event);
		if (msg!=null) {
			String content = msg.getMessage();
			if (content!=null) {
				notifyIfDue( content);
			}
		}
	}

	/**
	 * Static entry point used by the scheduled Runnable in onLogin, so the private check runs
	 * against the given task instance.
	 */
	public static void notifyFromTask(AlertNoticeTask self,  String groupMessaged) {
		self.notifyIfDue( groupMessaged);
	}
	/**
	 * Reads notices newest first and looks only at the first one: with none stored it always
	 * posts, otherwise it posts only if that notice has a timestamp more than six minutes away
	 * from now. Any failure from the store or the notification is logged here and does not reach
	 * the caller.
	 */
	private void notifyIfDue( String groupMessage) {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// Descending order makes the first item the latest notice, which is all the check needs.
		Query query = apiContext.getService(Query.class).orderBy("timestamp", Query.Order.Direction.DESC);
		EntityStore<AlertNotice> dataSource = getNoticeDao();

		Iterator<AlertNotice> items = dataSource.get(query);
		try {
			AlertNotice noticeItem = null;
            long id;
            if (items.hasNext()) {

				// notify again only when the latest notice is older than six minutes
				AlertNotice item = items.next();
				// 6 * 60 * 1000 is 360000 ms. Example: a latest notice stored 5 minutes ago gives
				// 300000 ms, so nothing happens; one stored 7 minutes ago gives 420000 ms, so a
				// notice is posted and stored. Math.abs also counts a timestamp more than six
				// minutes in the future as old, and a null timestamp never posts.
				if (item.timestamp != null && Math.abs(System.currentTimeMillis() - item.timestamp.getTime()) > 6 * 60 * 1000) {
					postNotification(apiContext.getString(R.string.notice_alert), groupMessage);
					noticeItem = new AlertNotice();
					// The stored notice gets the session's keys and a fresh timestamp, which
					// becomes the reference point for the next six-minute check.
					noticeItem.initializeFromWithKeys(apiContext, getSession());
					noticeItem.setChoose(false);
					noticeItem.setContent(groupMessage);
					noticeItem.timestamp = new Timestamp(System.currentTimeMillis());
					// The store returns the new row id, which is copied back onto the in-memory
					// notice.
					id = dataSource.insert(noticeItem);
					noticeItem.id = id;
				}

			} else {
				// No notice is stored yet, so the first reminder is posted without the time check.
				postNotification(apiContext.getString(R.string.notice_alert), groupMessage);
				noticeItem = new AlertNotice();
				noticeItem.initializeFromWithKeys(apiContext, getSession());
				noticeItem.setChoose(false);
				noticeItem.setContent(groupMessage);
				noticeItem.timestamp = new Timestamp(System.currentTimeMillis());
				id = dataSource.insert(noticeItem);
				noticeItem.id = id;
			}
		} catch (Exception e) {
			// String.valueOf turns a null exception message into the text "null" for the log.
			Log.e("AlertNoticeTask", String.valueOf(e.getMessage()), e);
		}
	}

	/**
	 * Order matters: lookups and stores are resolved first, then the reminder text, then the
	 * scheduler. Without a ranger record for the current user, or without a distance on it, the
	 * method returns before anything is scheduled.
	 */
	@Override
	public void onLogin(String username, String authToken) {
		if (eventBus==null) {
			eventBus = apiContext.getApi(EntityStore2.class);
		}
		// Detaches alertListener from the event store; the field is final, so the same observer
		// object is removed on every login.
		this.eventBus.remove(alertListener);

		// These four calls are made for their side effect of filling the cached fields.
		waitUntilAuthenticated();
		getSession();
		getNoticeDao();
		getRangerDao();

		remindSettings = new GlobalSettings(apiContext.getContext());
		SettingsStore settings = apiContext.getApi(SettingsStore.class);
		// A non-empty patrol.remind.cron setting replaces the alert value of the freshly created
		// GlobalSettings; an empty or missing one leaves whatever GlobalSettings already holds.
		String cron = settings.get("patrol.remind.cron");
		if (cron!=null && cron.length()>0) {
			remindSettings.setAlert(cron);
		}
        String message;
        PatrolRanger patrolUser = findSyncRanger();
        if(patrolUser!=null && patrolUser.getDistance() != null){
        	String distanceStr = String.valueOf(patrolUser.getDistance());
			// The text is three string resources around the username and the distance, which
			// String.valueOf renders as, for example, 12.5.
			message=apiContext.getString(R.string.notice_alert_1)+getSession().getUsername()+apiContext.getString(R.string.notice_alert_2)+distanceStr+apiContext.getString(R.string.notice_alert_3);
		} else {
			return;
		}

		// The scheduler is created once and kept; once it is started, a later login returns here,
		// so the Runnable keeps the message captured at the first scheduling.
		if (task == null) {
			task = new TaskScheduler();
		}
		if (task.isStarted()) {
			return;
		}
		// schedule the reminder with the configured cron expression
		if (remindSettings.getAlert()!=null) {
			task.enqueue(remindSettings.getAlert(), new Runnable() {
				@Override
				public void run() {
					notifyFromTask(AlertNoticeTask.this, message);
				}
			});
		}
		task.start();
	}



	private TaskScheduler task;

	public EntityStore<AlertNotice> noticeDao;
	/**
	 * Creates the notice store on first use and reuses it afterwards; onLogin calls this early so
	 * the scheduled run finds it ready.
	 */
	private EntityStore<AlertNotice> getNoticeDao() {
		if (noticeDao==null) {
			noticeDao = AuthServiceImpl.getDataWriter(apiContext, AlertNotice.class);
		}
		return noticeDao;
	}
	public EntityStore<PatrolRanger> rangerDao;
	private EntityStore<PatrolRanger> getRangerDao() {
		if (rangerDao==null) {
			rangerDao = AuthServiceImpl.getDataWriter(apiContext, PatrolRanger.class);
		}
		return rangerDao;
	}

	/**
	 * Finds the ranger whose syncId equals the session's user id, or returns null when no ranger
	 * store could be made.
	 */
	private PatrolRanger findSyncRanger() {
		return getRangerDao()!=null?getRangerDao().findBy("syncId", getSession().getUserId()):null;
	}
	/**
	 * Builds a tap action that opens the implementation activity with AlertFragment named in an
	 * extra, starts AlarmPlayer, then posts the notification.
	 */
	private void postNotification(String title, String message) {
		Intent notificationIntent = new Intent(apiContext.getContext(), apiContext.getImplClass());
		notificationIntent.putExtra("activity.fragment.classname", AlertFragment.class.getName());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras on each post.
		PendingIntent intent = PendingIntent.getActivity(apiContext.getContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// post to the notification manager to make user aware
		NotificationManager notificationManager = (NotificationManager) apiContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(apiContext.getContext());
		builder.setContentTitle(title)
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true)
				.setOngoing(false)
				.setSmallIcon(R.mipmap.ic_notice)
				.setContentIntent(intent)
				.setContentText(message);
		// Notification channels exist only from API 26; creating an already existing channel id
		// leaves it as it is, so repeating this on every post changes nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("AppTestNotificationId", "AppTestNotificationName", NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
			builder.setChannelId("AppTestNotificationId");
		}
		AlarmPlayer.startAlarm(apiContext.getContext());

		Notification notification = builder.build();
		// FLAG_NO_CLEAR is added to the builder's flags, so clear-all leaves the notification.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		// The fixed id 1 makes each new reminder replace the previous notification instead of
		// stacking.
		notificationManager.notify(1, notification);
	}
}
