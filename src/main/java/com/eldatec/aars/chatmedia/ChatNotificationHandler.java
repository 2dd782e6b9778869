/*
 * Listens to an entity event store and turns each chat message addressed to the logged-in user
 * into a BaseChat row. Plain text is posted as a system notification, while media message types
 * are handed to MediaSyncManager. onLogin must run before any event is handled, because it sets
 * the session, chat store and media manager that onEvent and saveMessage read. onLogin removes the
 * listener from the event store, and onLogout adds it.
 */
package com.eldatec.aars.chatmedia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.AuthServiceImpl;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.EntityStore2;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ServiceHook;
import com.apps.lifecycle.StoreProvider;
import com.dranotix.android.im.ChatFragment;
import com.dranotix.android.im.R;

import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

// ============================================================
// ChatNotificationHandler — 推送通知管理器
//
// 接收 UserChatMessage 事件：
// - 保存到 BaseChat
// - 后台触发媒体拉取（如果是媒体消息）
// - 展示通知栏通知（非媒体消息）
// ============================================================

@MenuButtonInfo(api = ServiceHook.class)
public class ChatNotificationHandler extends AuthServiceImpl implements ServiceHook {

    /**
     * Chat store opened in onLogin for the login's redirect URI. It is null until then.
     */
    public EntityStore<BaseChat> mediaTable;

    public MediaSyncManager mediaManager;

    /**
     * Request info captured at login. onEvent compares each message's recipient label with its
     * username.
     */
    public AuthRequestInfo session;

    public ChatNotificationHandler() {
        new HashMap<>();
        // The method reference is built once, so onLogin and onLogout hand the event store the
        // same object to remove and add.
        listener = this::onEvent;
    }

    public EntityStore2.EntityCallback listener;
    public EntityStore2 eventBus;

    @Override
    public void setApiImplContext(ApiImplContext apiContext) {
        this.apiContext = apiContext;
        AuthManager globalStore = apiContext.getApi(AuthManager.class);
    }

    @Override
    public void onLogin(String userId, String username) {
        AuthManager store = apiContext.getApi(AuthManager.class);
        this.session = store.getRequest();
        StoreProvider databaseManager = apiContext.getApi(StoreProvider.class);
        Uri redirectUri = store.getRedirectUri();
        mediaTable = databaseManager.getStore(redirectUri, BaseChat.class);
        databaseManager.getStore(redirectUri, BaseChatMedia.class);
        this.mediaManager = apiContext.getApi(MediaSyncManager.class);

        ScreenUtil.init(apiContext.getContext());

        // The event store is looked up only on the first login and then reused on every later one.
        if (null == eventBus) {
            eventBus = apiContext.getApi(EntityStore2.class);
        }
        if (null != eventBus) {
            eventBus.remove(listener);
        }
    }

    @Override
    public void onLogout(String userId, String username) {
        if (null != eventBus) {
            eventBus.add(listener);
        }
    }

    private void onEvent(EntityStore2.Entity event) {
        // A null result, for entities that do not parse as chat messages, is ignored.
        UserChatMessage message = UserChatMessage.fromMessage(event);
        if (null != message) {
            String user = message.getToLabel();
            // Messages whose to-label differs from the session username are dropped without being
            // stored.
            if (!user.equals(this.session.getUsername())) {
                return;
            }
            saveMessage(this.session, message);
        }
    }

    private void saveMessage(AuthRequestInfo session, UserChatMessage message) {
        BaseChat chat = new BaseChat();
        chat.initializeWithUuid(apiContext);
        chat.setToLabel(message.getToLabel());
        chat.setFromLabel(message.getFromLabel());
        chat.setFromId(message.getFromId());
        chat.setSendTime(message.getDatetime());
        chat.setToId(message.getToId());
        chat.syncId = message.getId();
        String type = message.getMessage();
        chat.setMessage(type);

        // The id returned by insert is copied onto the entity before the update, so that
        // markDeleted can address this row later.
        Long id = mediaTable.insert(chat);
        chat.id = id;
        mediaTable.update(chat, new String[0]);
        // The message text doubles as the type: only these three strings take the media path. For
        // example, "MSG_TYPE_IMAGE" fetches media, while "hello" marks the row deleted and shows
        // "hello" as the notification text.
        if (!type.equals("MSG_TYPE_AUDIO") && !type.equals("MSG_TYPE_IMAGE") && !type.equals("MSG_TYPE_VODIC")) {
            mediaTable.markDeleted(chat.id);
            showNotification("消息", type, chat.getFromLabel(), chat.getFromId());
        } else {
            // Two fetches are registered, one inline and one on the context executor. Each has a
            // callback that marks the row deleted.
            mediaManager.fetchMedia(chat, (mediaId, url) -> onMediaSynced(chat, mediaId, url));

            apiContext.execute(() -> subscribeMedia(chat));
        }
    }

    /**
     * Marks the chat row deleted as soon as the inline fetch reports back, whatever URL it
     * carries.
     */
    private void onMediaSynced(BaseChat chat, UUID mediaId, URL url) {
        mediaTable.markDeleted(chat.id);
    }

    /**
     * The executor-side fetch marks the row deleted only when a local URL was actually produced.
     */
    private void onMediaReady(BaseChat chat, UUID mediaId, URL url) {
        if (null != url) {
            mediaTable.markDeleted(chat.id);
        }
    }

    private void subscribeMedia(BaseChat chat) {
        mediaManager.fetchMedia(chat, (mediaId, url) -> onMediaReady(chat, mediaId, url));
    }


    /**
     * Builds a tap intent for the host activity that names ChatFragment and carries the sender's
     * id and label as its arguments. Request code 0 with FLAG_UPDATE_CURRENT, together with notify
     * id 1, means each new message replaces the previous notification and its extras.
     */
    private void showNotification(String appName, String message, String fromLabel, UUID fromId) {
        Intent intent = new Intent(apiContext.getContext(), apiContext.getImplClass());
        intent.putExtra("activity.fragment.classname", ChatFragment.class.getName());
        Bundle bundle = new Bundle();
        ChatFragment.arguments(bundle, fromId, fromLabel);
        intent.putExtras(bundle);
        PendingIntent p = PendingIntent.getActivity(apiContext.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) apiContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(apiContext.getContext());
        builder.setContentTitle(appName).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true).setOngoing(false).setSmallIcon(R.mipmap.ic_notice).setContentIntent(p)
                .setContentText(message);
        // Notification channels are required from Android O onward. The platform allows
        // re-creating an existing channel, so this can run on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("AppTestNotificationId", "AppTestNotificationName", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
            builder.setChannelId("AppTestNotificationId");
        }
        Notification notification = builder.build();
        manager.notify(1, notification);
    }
}
