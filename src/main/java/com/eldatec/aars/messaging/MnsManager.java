/*
 * Keeps callbacks subscribed to message-queue topics and keeps one MnsClient bound to them as
 * login state changes. Subscriptions live in topicSubscriptions keyed by topic and survive queue
 * stops, so whenever startQueue builds a new client it rebinds every stored topic through bindAll
 * and registerObserver. The client is created lazily by ensureQueue on first subscribe, which also
 * registers an auth observer. After that, onAuthStatusChanged starts the queue on a successful
 * login and calls stopQueue on any other state. A failed listen is retried every 3000 ms through
 * retryRegister and restartTopic until the subscription records its dispatcher.
 */
package com.eldatec.aars.messaging;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.AuthState;
import com.apps.lifecycle.EntityStore2;
import com.apps.lifecycle.ErrorCode;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.StringUtils4;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

@MenuButtonInfo(api = EntityStore2.class)
public class MnsManager implements EntityStore2, ApiImplContextSetter {
    /**
     * Set by setApiImplContext; nearly every method dereferences it, so it must be set before any
     * other call.
     */
    public ApiImplContext apiContext = null;
    /**
     * Keyed by the bare topic, without the uuid suffix the security topic gets on the wire; an
     * entry is removed only when its last observer unsubscribes.
     */
    public Map<String, Subscription> topicSubscriptions = new HashMap();
    /**
     * Null while no queue runs; startQueue sets it and stopQueue clears it.
     */
    public MnsClient messageQueue = null;
    /**
     * Registered with authManager at most once, by ensureQueue.
     */
    public AuthManager.AuthObserver authObserver = null;
    public AuthManager authManager = null;

    /**
     * Per-topic state shared between the manager and the dispatcher handed to the client.
     */
    public static class Subscription {
        /**
         * Holds the dispatcher once the client has confirmed the listen; null means the topic is
         * unbound or its listen is still pending, which is what restartTopic checks.
         */
        public EntityStore2.EntityCallback callback = null;
        /**
         * The dispatcher reads this same collection, so observers added later get messages without
         * a new listen.
         */
        public final Collection<EntityStore2.EntityCallback> observers = new LinkedList();

        public Subscription() {
        }
    }

    /**
     * Completion handler for MnsClient.listen. A success records the dispatcher and so marks the
     * topic bound. An error schedules resubscribe after 3000 ms. So does a success that arrives
     * when a dispatcher is already recorded, and in that case restartTopic finds callback set and
     * does nothing.
     */
    private void retryRegister(Subscription subscription, EntityStore2.EntityCallback callback, String topic, Exception error) {
        if (error == null && subscription.callback == null) {
            subscription.callback = callback;
        } else {
            // try the registration again later
            this.apiContext.postDelayed(() -> resubscribe(topic), 3000L);
        }
    }

    /**
     * Any state other than LOGIN tears the queue down. A LOGIN with SUCCEEDED, a uuid and a
     * non-empty auth token tries to start it.
     */
    private void onAuthStatusChanged(UUID uuid, String serverUrl, String username, String password, String authToken, Boolean encrypted, AuthState authState, ErrorCode errorCode) {
        if (this.apiContext.isDebugEnabled()) {
            this.apiContext.debug("mns auth status changed " + authState + ", " + serverUrl + ", " + uuid + ", " + authToken);
        }
        // A LOGIN that failed or lacks a uuid or token matches neither branch and leaves the
        // current queue as it is.
        if (authState != AuthState.LOGIN) {
            stopQueue();
        } else if (errorCode == ErrorCode.SUCCEEDED && uuid != null && authToken != null && !authToken.isEmpty()) {
            startQueueIfReady();
        }
    }

    private void resubscribe(String topic) {
        restartTopic(topic);
    }

    /**
     * Delivery goes through the synchronized notifyObservers, so callbacks run while holding the
     * manager's lock.
     */
    private void dispatchMessage(Collection<EntityStore2.EntityCallback> collection, String topic, EntityStore2.Entity entity) {
        notifyObservers(collection, topic, entity);
    }

    @Override
    public synchronized void add(EntityStore2.EntityCallback entityCallback) {
        unsubscribe("topic://SecurityUser.", entityCallback);
    }

    /**
     * ensureQueue runs first. If it builds the client, startQueue binds only the topics already
     * stored, so a new topic is bound separately below. With no client yet, the subscription is
     * only stored, and bindAll binds it when a queue starts later. Adding a callback already
     * present on the topic does nothing.
     */
    public synchronized void subscribe(String topic, EntityStore2.EntityCallback entityCallback) {
        MnsClient m = ensureQueue();
        Subscription subscription = this.topicSubscriptions.get(topic);
        if (subscription == null) {
            Subscription subscription2 = new Subscription();
            subscription2.observers.add(entityCallback);
            this.topicSubscriptions.put(topic, subscription2);
            if (m != null) {
                registerObserver(subscription2, m, topic, "");
            }
        } else if (!subscription.observers.contains(entityCallback)) {
            subscription.observers.add(entityCallback);
        }
    }

    @Override
    public synchronized void remove(EntityStore2.EntityCallback entityCallback) {
        subscribe("topic://SecurityUser.", entityCallback);
    }

    /**
     * Removing a callback that isn't on the topic, or from an unknown topic, changes nothing. The
     * listen is dropped only when the last observer leaves; with no queue running, only the map
     * entry is removed.
     */
    public synchronized void unsubscribe(String topic, EntityStore2.EntityCallback entityCallback) {
        Subscription subscription = this.topicSubscriptions.get(topic);
        if (subscription != null) {
            subscription.observers.remove(entityCallback);
            if (subscription.observers.isEmpty()) {
                this.topicSubscriptions.remove(topic);
                if (this.messageQueue != null) {
                    // the security topic is suffixed with the user's uuid
                    if (topic.equals("topic://SecurityUser.")) {
                        topic = topic + this.messageQueue.getUuid();
                    }
                    this.messageQueue.unlisten(topic);
                }
            }
        }
    }

    @Override
    public synchronized void subscribe(EntityStore2.EntityCallback entityCallback) {
        subscribe("topic://SystemMessage", entityCallback);
    }

    @Override
    public synchronized void unsubscribe(EntityStore2.EntityCallback entityCallback) {
        unsubscribe("topic://SystemMessage", entityCallback);
    }

    /**
     * Returns the running client, or tries to build one from the auth manager's config and
     * request. Each missing piece (auth manager, config, request, user id, empty url) returns null
     * with no retry, unlike startQueueIfReady. The auth observer is registered before those
     * checks, so even a failed attempt lets a later login start the queue. The shown caller is the
     * synchronized subscribe.
     */
    public MnsClient ensureQueue() {
        MnsClient mnsClient = this.messageQueue;
        if (mnsClient != null) {
            return mnsClient;
        }
        if (this.authManager == null) {
            this.authManager = this.apiContext.getApi(AuthManager.class);
        }
        if (this.authManager == null) {
            return null;
        }
        if (this.authObserver == null) {
            this.authObserver = (uuid, serverUrl, username, password, authToken, encrypted, authState, errorCode) -> onAuthStatusChanged(uuid, serverUrl, username, password, authToken, encrypted, authState, errorCode);
            this.authManager.registerObserver(this.authObserver);
        }
        HttpClient config = this.authManager.getConfig();
        if (config == null) {
            return null;
        }
        AuthRequestInfo request = this.authManager.getRequest();
        if (request == null) {
            return null;
        }
        UUID userId = request.getUserId();
        if (userId == null) {
            return null;
        }
        String url = request.url();
        if (url == null || url.isEmpty()) {
            return null;
        }
        startQueue(config, url, userId);
        return this.messageQueue;
    }

    /**
     * Issues a fresh listen for every stored topic, and each one's callback is reset to null until
     * its listen succeeds.
     */
    public void bindAll(MnsClient mnsClient, Map<String, Subscription> map) {
        for (Map.Entry<String, Subscription> entry : map.entrySet()) {
            registerObserver(entry.getValue(), mnsClient, entry.getKey(), "");
        }
    }

    /**
     * The listen uses the uuid-suffixed destination, but the retry handler gets the bare topic
     * because that is the map key restartTopic looks up.
     */
    public void registerObserver(Subscription subscription, MnsClient mnsClient, String topic, String selector) {
        // the security topic is suffixed with the user's uuid
        String destination = topic.equals("topic://SecurityUser.") ? StringUtils4.newBuilder(topic).append(mnsClient.getUuid()).toString() : topic;
        if (this.apiContext.isDebugEnabled()) {
            this.apiContext.debug("mns Ajax register observer: " + destination);
        }
        // Marks the topic unbound until retryRegister records the dispatcher on success.
        subscription.callback = null;
        Collection<EntityStore2.EntityCallback> collection = subscription.observers;
        EntityStore2.EntityCallback dispatcher = entity -> dispatchMessage(collection, destination, entity);
        mnsClient.listen(destination, selector, dispatcher, exc -> retryRegister(subscription, dispatcher, topic, exc));
    }

    /**
     * Assigns messageQueue a new client that delegates async work, logging and the debug flag to
     * apiContext and reports connection changes to onQueueStateChanged, then binds every stored
     * subscription to it.
     */
    public void startQueue(HttpClient httpClient, String url, UUID uuid) {
        if (this.apiContext.isDebugEnabled()) {
            this.apiContext.debug("mns try start message queue for " + url + ", " + uuid + " succeeded!");
        }
        this.messageQueue = new MnsClient(httpClient, url, uuid) {
            @Override
            public void runAsync(Runnable runnable) {
                MnsManager.this.apiContext.execute(runnable);
            }

            @Override
            public void log(String message) {
                MnsManager.this.apiContext.logTrace(Thread.currentThread().getStackTrace()[3], message);
            }

            @Override
            public void setConnected(boolean connected) {
                MnsManager.this.onQueueStateChanged(connected);
            }

            @Override
            public boolean isDebug() {
                return MnsManager.this.apiContext.isDebugEnabled();
            }
        };
        bindAll(this.messageQueue, this.topicSubscriptions);
    }

    /**
     * Runs from the delayed retry. It does nothing if the queue has stopped, the topic has since
     * been unsubscribed, or the topic is already bound.
     */
    public synchronized void restartTopic(String topic) {
        MnsClient mnsClient = this.messageQueue;
        if (mnsClient == null) {
            return;
        }
        Subscription subscription = this.topicSubscriptions.get(topic);
        if (subscription != null && subscription.callback == null) {
            registerObserver(subscription, mnsClient, topic, "");
        }
    }

    /**
     * An exception from one callback is swallowed, so the remaining callbacks still get the
     * entity.
     */
    public synchronized void notifyObservers(Collection<EntityStore2.EntityCallback> collection, String topic, EntityStore2.Entity entity) {
        if (this.apiContext.isDebugEnabled()) {
            this.apiContext.debug("mns Received Message from: " + topic + ", msg: " + entity + ", observers: " + collection.size());
        }
        for (EntityStore2.EntityCallback entityCallback : collection) {
            try {
                entityCallback.onEntity(entity);
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Left empty; the client built in startQueue calls it from setConnected.
     */
    public void onQueueStateChanged(boolean connected) {
    }

    /**
     * Returns at once if a queue already runs. If no auth manager can be found it gives up. While
     * config, url or uuid is missing, it re-posts itself every 3000 ms until all three are
     * present. Unlike ensureQueue, it doesn't register the auth observer.
     */
    public synchronized void startQueueIfReady() {
        if (this.apiContext.isDebugEnabled()) {
            this.apiContext.debug("mns try start message queue");
        }
        if (this.messageQueue != null) {
            return;
        }
        if (this.authManager == null) {
            this.authManager = this.apiContext.getApi(AuthManager.class);
        }
        if (this.authManager != null) {
            HttpClient config = this.authManager.getConfig();
            String url = null;
            AuthRequestInfo request = this.authManager.getRequest();
            UUID uuid = null;
            if (request != null) {
                url = request.url();
                uuid = request.getUserId();
            }
            if (config == null || url == null || url.isEmpty() || uuid == null) {
                this.apiContext.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MnsManager.this.startQueueIfReady();
                    }
                }, 3000L);
            } else {
                startQueue(config, url, uuid);
            }
        }
    }

    /**
     * Drops every listen and forgets the client but keeps topicSubscriptions, so the next
     * startQueue rebinds the same topics.
     */
    public synchronized void stopQueue() {
        if (this.messageQueue == null) {
            return;
        }
        if (this.apiContext.isDebugEnabled()) {
            this.apiContext.debug("mns stop message queue for " + this.messageQueue.getBaseUrl() + ", " + this.messageQueue.getUuid() + " succeeded!");
        }
        this.messageQueue.unlistenAll();
        this.messageQueue = null;
    }

    @Override
    public void setApiImplContext(ApiImplContext apiImplContext) {
        this.apiContext = apiImplContext;
    }
}
