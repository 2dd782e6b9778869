/*
 * Talks to a message endpoint over HTTP. listen stores a weakly held callback under an ObserverKey
 * and posts a listen request. Once a registration succeeds, a poll thread repeatedly GETs the
 * endpoint, parses the XML ajax-response and hands each matching element's JSON children to the
 * callback as AjaxMessage. Outgoing send, listen and unlisten calls go through runAsync into
 * enqueue. There the sending flag lets one caller post at a time, while others queue in
 * pendingRequests for flushQueue to batch. The observers map is guarded by its own monitor;
 * sending and pendingRequests are guarded by this object.
 */
package com.eldatec.aars.messaging;

import android.net.Uri;

import com.apps.lifecycle.ApiException;
import com.apps.lifecycle.EntityStore2;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.HttpClient.HttpHeaders2;
import com.apps.lifecycle.ObjectMapperModule;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class MnsClient {

    public final HttpClient client;
    /**
     * Values are weak, so a callback referenced nowhere else can be collected; handleAjaxResponse
     * drops such entries when a message for them arrives.
     */
    public final Map<ObserverKey, WeakReference<EntityStore2.EntityCallback>> observers = new HashMap();

    public final String baseUrl;
    public final String endpointUrl;

    public final UUID uuid;
    /**
     * Random per instance and prefixed to each destination to form the id that a response's id
     * attribute must match to reach a callback.
     */
    public final String clientId = UUID.randomUUID().toString();
    public final String mobileClientId;

    public final ObjectMapper mapper;
    /**
     * True while some thread owns the send path; tryStart sets it and flushQueue clears it only on
     * finding the queue empty.
     */
    public boolean sending = false;
    public List<PendingRequest> pendingRequests = new LinkedList();

    /**
     * Starts false, so the first poll asks for a 1 ms timeout; the first non-null response
     * switches to timeoutMillis.
     */
    public boolean longPollEnabled = false;
    public long timeoutMillis = 25000L;
    /**
     * Wait after a poll whose body was null, where 0 polls again at once; longPollRetryMillis is
     * the wait after a body or an error.
     */
    public int pollIntervalMillis = 0;
    public int longPollRetryMillis = 5000;
    public Thread pollThread = null;


    public abstract void log(String msg);


    public abstract void runAsync(Runnable task);


    public abstract void setConnected(boolean isConnected);


    public abstract boolean isDebug();

    public MnsClient(HttpClient httpClient, String baseUrl, UUID uuid) {
        this.client = httpClient;
        this.baseUrl = baseUrl;
        this.uuid = uuid;
        this.endpointUrl = buildEndpointUrl(this.baseUrl);
        this.mobileClientId = "mobile:" + uuid;

        this.mapper = new ObjectMapper();
        this.mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        this.mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        this.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        this.mapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
        this.mapper.registerModule(new ObjectMapperModule());
    }

    // drops the query and the last path segment, then appends "jms/amq"
    public static String buildEndpointUrl(String url) {
        // For a path /app/api with a query, the segments are app and api, so the result path is
        // /app/jms/amq with the query dropped; one segment or none gives just /jms/amq.
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        builder.clearQuery();
        StringBuilder path = new StringBuilder();
        List<String> pathSegments = uri.getPathSegments();
        for (int i = 0; i < pathSegments.size() - 1; i++) {
            path.append("/");
            path.append(pathSegments.get(i));
        }
        builder.encodedPath(path.toString());
        builder.appendEncodedPath("jms/amq");
        return builder.build().toString();
    }


    public void send(String destination, String body, EntityStore2.ErrorCallback errorCallback) {
        this.sendAsync(destination, body, "send", null, errorCallback);
    }


    /**
     * Stores the callback before the request goes out, so a second listen on the same destination
     * replaces the earlier one; errorCallback later receives null on success or the exception on
     * failure.
     */
    public void listen(String destination, String selector, EntityStore2.EntityCallback callback, EntityStore2.ErrorCallback errorCallback) {

        if (this.isDebug()) {
            this.log("mns register observer at " + destination + " , selector " + selector);
        }

        String id = this.prefixWithClientId(destination);
        ObserverKey key = new ObserverKey(id, destination);

        WeakReference<EntityStore2.EntityCallback> ref = new WeakReference(callback);
        synchronized (this.observers) {
            if (this.isDebug() && this.observers.containsKey(key)) {
                this.log("mns destination's observer for " + destination + " already exist, select: " + selector);
            }
            this.observers.put(key, ref);
        }

        HttpHeaders2 headers = this.client.newHeaders();
        if (selector != null && !selector.isEmpty()) {
            headers.add("selector", selector);
        }

        // The registration result comes back through the send callback, which enqueue or
        // flushQueue invokes after the POST.
        this.sendAsync(destination, id, "listen", headers, e -> onRegistered(destination, selector, ref, key, errorCallback, e));

    }

    private void onRegistered(String destination, String selector, WeakReference<EntityStore2.EntityCallback> ref, ObserverKey key, EntityStore2.ErrorCallback errorCallback, Exception e) {
        if (e == null) {
            if (this.isDebug()) {
                this.log("mns register observer at " + destination + " , selector " + selector + " succeed!");
            }

            if (errorCallback != null) {
                errorCallback.onError(null);
            }

            // Checking the map and starting the thread under the observers lock pairs with
            // pollLoop clearing pollThread under that lock, so an exiting poll thread and a new
            // registration cannot both skip starting one.
            synchronized (this.observers) {
                if (this.observers.size() > 0) {
                    if (this.isDebug()) {
                        this.log("mns start poll");
                    }
                    this.startPolling();
                    return;
                }
            }
        } else {
            if (this.isDebug()) {
                this.log("mns register observer at " + destination + " , selector " + selector + " failed: " + e.getMessage());
            }

            synchronized (this.observers) {
                // Removes the entry only if it still holds this registration's reference, since a
                // later listen for the same key may have replaced it; WeakReference compares by
                // identity.
                if (ref.equals(this.observers.get(key))) {
                    this.observers.remove(key);
                }
            }
            if (errorCallback != null) {
                errorCallback.onError(e);
            }

        }


    }


    public void unlisten(String destination) {
        if (this.isDebug()) {
            this.log("mns unregister observer for " + destination);
        }

        String id = this.prefixWithClientId(destination);
        ObserverKey key = new ObserverKey(id, destination);

        // The local entry goes first, so messages arriving before the unlisten is sent find no
        // handler and are skipped.
        synchronized (this.observers) {
            this.observers.remove(key);
        }

        this.sendAsync(destination, id, "unlisten", null, null);
    }


    public void unlistenAll() {
        if (this.isDebug()) {
            this.log("mns unregister all observer!");
        }

        List observerKeys;
        synchronized (this.observers) {
            // Keys are copied and the map cleared under the lock; the unlisten requests are then
            // sent outside it.
            observerKeys = new LinkedList(this.observers.keySet());
            this.observers.clear();
        }

        Iterator iter = observerKeys.iterator();

        while (iter.hasNext()) {
            ObserverKey courier = (ObserverKey) iter.next();
            this.sendAsync(courier.getDestination(), courier.getMessageId(), "unlisten", null, null);
        }
    }


    public String prefixWithClientId(String sourceId) {
        return this.clientId + sourceId;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public void startPolling() {
        // Does nothing while a poll thread exists; pollLoop clears the field when it exits.
        if (this.pollThread != null) return;

        this.pollThread = new Thread(this::pollLoop);
        this.pollThread.start();
    }

    /**
     * Runs until no observers remain, then clears pollThread so the next successful listen starts
     * a new thread. Other errors wait longPollRetryMillis before the next poll; an interrupt ends
     * the loop and clears pollThread.
     */
    private void pollLoop() {

        while (true) {
            synchronized (this.observers) {
                if (this.observers.size() == 0) {
                    this.pollThread = null;
                    return;
                }
            }

            try {
                try {
                    // poll returns false only when the response body was null.
                    if (!this.poll()) {
                        if (this.pollIntervalMillis > 0) {
                            Thread.sleep(this.pollIntervalMillis);
                        }
                    } else if (this.longPollRetryMillis > 0) {
                        Thread.sleep(this.longPollRetryMillis);
                    }
                } catch (InterruptedException e) {
                    // Rethrown so the outer handler, not the generic retry below, ends the loop.
                    throw e;
                } catch (Throwable e) {
                    if (this.longPollRetryMillis > 0) {
                        Thread.sleep(this.longPollRetryMillis);
                    }
                }
            } catch (InterruptedException e) {
                synchronized (this.observers) {
                    this.pollThread = null;
                }
                // Restores the interrupt status that the catch consumed.
                Thread.currentThread().interrupt();
                return;
            }
        }

    }

    public boolean poll() {
        Date now = new Date();
        // Before the first response the server is asked to wait 1 ms; after it, timeoutMillis,
        // 25000 by default.
        long timeoutMillis = this.longPollEnabled ? this.timeoutMillis : 1L;
        // d and r make every URL distinct; the separator is & only when the endpoint already
        // contains a query.
        String url = this.endpointUrl + (this.endpointUrl.contains("?") ? "&" : "?") + "timeout=" + timeoutMillis + "&d=" + now.getTime() + "&r=" + Math.random();
        if (this.mobileClientId != null && !this.mobileClientId.isEmpty()) {
            url = url + "&clientId=" + this.mobileClientId;
        }


        if (this.isDebug()) {
            this.log("mns ajax get " + url);
        }

        String resp = this.httpRequest(url, HttpClient.HttpMethod2.GET, null, null);

        if (resp == null) {
            return false;
        } else {
            if (!this.longPollEnabled) {
                this.longPollEnabled = true;
            }

            try {
                if (this.isDebug()) {
                    this.log("mns received message " + resp);
                }

                // Parse and dispatch errors are swallowed, so any received body still counts as a
                // successful poll.
                this.handleAjaxResponse(resp);
            } catch (Throwable e) {
            }

            return true;
        }
    }

    /**
     * Sends at once when this caller wins tryStart, otherwise queues; the callback gets the error
     * as an argument, null meaning success.
     */
    private void enqueue(String destination, String body, String type, HttpClient.HttpHeaders2 headers, EntityStore2.ErrorCallback callback) {
        PendingRequest courier = new PendingRequest(destination, body, type, headers, callback);
        if (this.tryStart()) {
            try {
                Exception error = this.sendRequest(this.endpointUrl, headers, courier);
                if (PendingRequest.getCallback(courier) != null) {
                    PendingRequest.getCallback(courier).onError(error);
                }
            } finally {
                // Drains whatever queued in the meantime; flushQueue is also what clears sending.
                this.flushQueue();
            }
        } else {
            synchronized (this) {
                this.pendingRequests.add(courier);
            }
            // Tried again after queuing, because the owning thread may have found an empty queue
            // and released sending between the first tryStart and the add; without this the
            // request would wait for some later send.
            if (this.tryStart()) {
                this.flushQueue();
            }
        }

    }

    public synchronized boolean tryStart() {
        if (this.sending) return false;

        this.sending = true;
        return true;
    }

    /**
     * Never throws: it returns the failure, or null once the POST completes.
     */
    public Exception sendRequest(String url, HttpHeaders2 headers, PendingRequest... pDestinations) {
        try {
            this.httpRequest(url, HttpClient.HttpMethod2.POST, this.addClientId(this.buildBody(pDestinations)), headers);
            return null;
        } catch (Exception e) {
            return e;
        }
    }


    /**
     * Takes one batch from the queue under the lock, posts it outside the lock, then calls itself
     * until the queue is empty, where it clears sending.
     */
    public void flushQueue() {
        LinkedList destinations = new LinkedList();
        HttpHeaders2 headers;
        synchronized (this) {
            if (this.pendingRequests.size() == 0) {
                this.sending = false;
                return;
            }

            LinkedList newPendingRequests;

            headers = null;

            try {
                newPendingRequests = new LinkedList();

                for (int i = 0; i < this.pendingRequests.size(); ++i) {
                    PendingRequest pendingRequest = this.pendingRequests.get(i);

                    // A request with headers goes alone and only as the first pick; headerless
                    // ones join only a headerless batch. With queue A, S, B where only S has
                    // headers, the batch is A and B and S waits; with S, A the batch is S alone.
                    if (PendingRequest.getHeaders(pendingRequest) != null && !PendingRequest.getHeaders(pendingRequest).isEmpty() && destinations.size() == 0) {
                        // destinations 和 header要一致
                        destinations.add(pendingRequest);
                        headers = PendingRequest.getHeaders(pendingRequest);
                    } else if ((PendingRequest.getHeaders(pendingRequest) == null || PendingRequest.getHeaders(pendingRequest).isEmpty()) && (headers == null || headers.isEmpty())) {
                        destinations.add(pendingRequest);
                    } else {
                        newPendingRequests.add(pendingRequest);
                    }
                }

                this.pendingRequests = newPendingRequests;
            } catch (Throwable e) {
            }

        }
        try {
            if (!destinations.isEmpty()) {
                // Every request in the batch gets the same result, and a callback that throws does
                // not stop the rest.
                Exception error = this.sendRequest(this.endpointUrl, headers, (PendingRequest[]) destinations.toArray(new PendingRequest[0]));
                Iterator iter = destinations.iterator();

                while (iter.hasNext()) {
                    PendingRequest courier = (PendingRequest) iter.next();
                    try {
                        if (PendingRequest.getCallback(courier) != null) {
                            PendingRequest.getCallback(courier).onError(error);
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        } catch (Throwable e) {
        }
        this.flushQueue();
    }


    public void dispatchNode(EntityStore2.EntityCallback handler, Node entityNode) {

        // The node's whole text is parsed as one JSON object.
        String value = entityNode.getTextContent();
        if (this.isDebug()) {
            this.log("JmsAjaxClient Received Message: " + value);
        }

        AjaxMessage entity = new AjaxMessage(this.mapper, value);
        handler.onEntity(entity);
    }

    public void handleAjaxResponse(String xmlResp) throws IOException, ParserConfigurationException, SAXException {
        InputSource inputSource = new InputSource(new StringReader(xmlResp));
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // keep external entities out of server responses
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        Document document = factory.newDocumentBuilder().parse(inputSource);
        NodeList ajaxResponseNodes = document.getElementsByTagName("ajax-response");
        // Only a document with exactly one ajax-response element is processed and marks the client
        // connected.
        if (ajaxResponseNodes != null && ajaxResponseNodes.getLength() == 1) {

            this.setConnected(true);

            Node ajaxResponseNode = ajaxResponseNodes.item(0);
            NodeList responseNodes = ajaxResponseNode.getChildNodes();

            for (int i = 0; i < responseNodes.getLength(); ++i) {

                Node responseNode = responseNodes.item(i);
                if (responseNode.getNodeType() == Node.ELEMENT_NODE) {

                    NamedNodeMap responseAttrs = responseNode.getAttributes();
                    // Each element child needs id and destination attributes; if one is absent
                    // this throws, the exception leaves through poll's catch, and the rest of the
                    // response is not dispatched.
                    String msgId = responseAttrs.getNamedItem("id").getNodeValue();
                    String destination = responseAttrs.getNamedItem("destination").getNodeValue();
                    ObserverKey key = new ObserverKey(msgId, destination);
                    EntityStore2.EntityCallback observer;
                    // Only the lookup happens under the lock; callbacks run outside it.
                    synchronized (this.observers) {

                        WeakReference weakRef = this.observers.get(key);
                        if (weakRef == null) {

                            if (this.isDebug()) {
                                this.log("mns No handler found to match message with id = " + msgId + " destination = " + destination);
                            }
                            continue;
                        }

                        observer = (EntityStore2.EntityCallback) weakRef.get();
                        if (observer == null) {
                            if (this.isDebug()) {
                                this.log("mns handler found to match message with id = " + msgId + " destination = " + destination + " is GC");
                            }
                            this.observers.remove(key);
                            continue;
                        }
                    }

                    NodeList entityNodes = responseNode.getChildNodes();
                    // Every child node is passed on, and a node whose text is not a JSON object
                    // fails alone, so later nodes are still delivered.
                    for (int j = 0; j < entityNodes.getLength(); ++j) {
                        try {
                            this.dispatchNode(observer, entityNodes.item(j));
                        } catch (Throwable e) {
                        }

                    }
                }
            }
        }
    }

    public String httpRequest(String url, HttpClient.HttpMethod2 method, HttpClient.MultiValueParams<?> postParams, HttpClient.HttpHeaders2 headers) {
        HttpClient.HttpResponse response = this.client.requestWithHeaders(url, method, headers, postParams);

        String body = response.getBody();
        // A body starting with an HTML doctype is treated as unauthorized: it is reported on the
        // response and raised as ApiException, not returned.
        if (body != null && body.startsWith("<!DOCTYPE html>")) {
            response.reportUnauthorized();
            throw new ApiException();
        } else {
            return body;
        }
    }

    public HttpClient.MultiValueParams<String> buildBody(PendingRequest... requests) {
        HttpClient.MultiValueParams params = this.client.newMultiValueParams(String.class);

        // The first request uses plain names and later ones take numbered ones: three requests
        // give destination, message, type, d1, m1, t1, d2, m2, t2.
        for (int i = 0; i < requests.length; ++i) {
            params.add(i == 0 ? "destination" : "d" + i, PendingRequest.getDestination(requests[i]));
            params.add(i == 0 ? "message" : "m" + i, PendingRequest.getMessage(requests[i]));
            params.add(i == 0 ? "type" : "t" + i, PendingRequest.getType(requests[i]));
        }

        return params;
    }

    public HttpClient.MultiValueParams<String> addClientId(HttpClient.MultiValueParams<String> params) {
        // mobileClientId is built from the uuid in the constructor, and a null params object gets
        // a fresh one first.
        if (this.mobileClientId != null && !this.mobileClientId.isEmpty()) {
            if (params == null) {
                params = this.client.newMultiValueParams(String.class);
            }

            params.add("clientId", this.mobileClientId);
        }

        return params;
    }

    public void sendAsync(String destination, String body, String type, HttpClient.HttpHeaders2 headers, EntityStore2.ErrorCallback callback) {
        this.runAsync(() -> this.enqueue(destination, body, type, headers, callback));
    }

    public static class PendingRequest {
        public String destination;
        public String message;
        public String type;
        public HttpHeaders2 headers;
        public EntityStore2.ErrorCallback callback;

        public PendingRequest(String destination, String message, String type, HttpHeaders2 headers, EntityStore2.ErrorCallback callback) {
            this.destination = destination;
            this.message = message;
            this.type = type;
            this.headers = headers;
            this.callback = callback;
        }

        public static HttpHeaders2 getHeaders(PendingRequest courier) {
            return courier.headers;
        }

        public static EntityStore2.ErrorCallback getCallback(PendingRequest courier) {
            return courier.callback;
        }

        public static String getDestination(PendingRequest courier) {
            return courier.destination;
        }

        public static String getMessage(PendingRequest courier) {
            return courier.message;
        }

        public static String getType(PendingRequest courier) {
            return courier.type;
        }
    }

    /**
     * Keys the observers map by destination and messageId together, allowing nulls in either.
     */
    public static class ObserverKey {

        public String destination;
        public String messageId;

        public ObserverKey(String messageId, String destination) {
            this.messageId = messageId;
            this.destination = destination;
        }

        public String getDestination() {
            return this.destination;
        }

        public String getMessageId() {
            return this.messageId;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj == null) {
                return false;
            } else if (ObserverKey.class != obj.getClass()) {
                return false;
            } else {
                ObserverKey other = (ObserverKey) obj;
                if (this.destination == null) {
                    if (other.destination != null) {
                        return false;
                    }
                } else if (!this.destination.equals(other.destination)) {
                    return false;
                }
                if (this.messageId == null) {
                    return other.messageId == null;
                } else return this.messageId.equals(other.messageId);
            }
        }

        @Override
        public int hashCode() {
            // Computes 31 plus the destination hash, multiplies by 31 and adds the messageId hash,
            // with a null field counting as 0.
            int prime = 31;
            int result = prime;
            result += this.destination == null ? 0 : this.destination.hashCode();
            result = result * prime + (this.messageId == null ? 0 : this.messageId.hashCode());

            return result;
        }
    }
}
