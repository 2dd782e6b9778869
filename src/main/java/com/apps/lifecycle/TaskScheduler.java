/*
 * Keeps two request queues, standard and prefetch, each paired with a daemon thread group under
 * one root group and a waiter count. enqueue accepts only ScheduledRequest objects or the
 * Worker.LOCK sentinel, adds the request to the chosen queue under that queue's lock, and notifies
 * a thread waiting on it. wakeWaiters pushes one sentinel per counted waiter and lowers the count;
 * finalize does this for both queues.
 */
package com.apps.lifecycle;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

public final class TaskScheduler implements Scheduler {
   public ThreadGroup rootGroup;
   public ThreadGroup standardGroup;
   public ThreadGroup prefetchGroup;
   public LinkedList standardQueue = null;
   public LinkedList prefetchQueue = null;
   public Vector prefetchWaiters = new Vector();
   public Vector standardWaiters = new Vector();
   public int standardCount = 0;
   public int prefetchCount = 0;
   public static String namePrefix = Messages.getString("SunTileSchedulerName");
   public static int instanceCount = 0;
   /**
    * Each instance takes the current instanceCount as a suffix, so successive schedulers get
    * different group names; the constructor increments the count after building the groups.
    */
   public String groupName = namePrefix + instanceCount;

   public TaskScheduler() {
      new HashMap();
      new HashMap();
      new HashMap();
      this.standardQueue = new LinkedList();
      this.prefetchQueue = new LinkedList();
      this.rootGroup = new ThreadGroup(this.groupName);
      this.rootGroup.setDaemon(true);
      this.standardGroup = new ThreadGroup(this.rootGroup, this.groupName + "Standard");
      this.standardGroup.setDaemon(true);
      this.prefetchGroup = new ThreadGroup(this.rootGroup, this.groupName + "Prefetch");
      this.prefetchGroup.setDaemon(true);
      ++instanceCount;
   }

   public final void enqueue(Object request, boolean prefetch) {
      // A null request, or a request of any other type, is rejected with IllegalArgumentException.
      if (request == null || request != Worker.LOCK && !(request instanceof ScheduledRequest)) {
         throw new IllegalArgumentException();
      } else {
         LinkedList queue;
         if (prefetch) {
            queue = this.prefetchQueue;
         } else {
            queue = this.standardQueue;
         }

         synchronized(queue) {
            // Standard requests go to the front of a non-empty queue; everything else is appended.
            if (!prefetch && !queue.isEmpty()) {
               for(int i = queue.size(); --i >= 0; queue.get(i)) {
               }

               queue.addFirst(request);
            } else {
               queue.addLast(request);
            }

            // notify wakes at most one thread waiting on this queue's monitor for each request
            // added.
            queue.notify();
         }
      }
   }

   public final void wakeWaiters(boolean prefetch) {
      Vector waiters;
      if (prefetch) {
         waiters = this.prefetchWaiters;
      } else {
         waiters = this.standardWaiters;
      }

      // The counts are read and lowered under the waiter vector's lock; for example, a
      // standardCount of 3 queues three sentinels and leaves the count at 0.
      synchronized(waiters) {
         int count;
         if (prefetch) {
            count = this.prefetchCount;
         } else {
            count = this.standardCount;
         }

         // Queue one sentinel per counted worker so each one is released.
         for(int i = 0; i < count; ++i) {
            this.enqueue(Worker.LOCK, prefetch);
            if (prefetch) {
               --this.prefetchCount;
            } else {
               --this.standardCount;
            }
         }
      }
   }

   @Override
   public void finalize() throws Throwable {
      this.wakeWaiters(false);
      this.wakeWaiters(true);
      super.finalize();
   }
}
