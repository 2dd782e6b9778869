/*
 * Sends an Observable2 notification to PatrolListener.onItem, casting the sender to PatrolTask and
 * the payload to ValuedSyncItem.
 */
package com.apps.lifecycle;

public final class ActionDispatch {

    public static void dispatch(PatrolTask.PatrolListener listener, Observable2 observable, Object payload) {
        ((PatrolTask.PatrolListener) listener).onItem((PatrolTask) observable, ((ValuedSyncItem) payload));
    }
}
