/*
 * A Thread subclass exposing a shared LOCK object that TaskScheduler queues as a sentinel.
 */
package com.apps.lifecycle;

public class Worker extends Thread {
   public static final Object LOCK = new Object();

   @Override
   public void run() {
      throw null;
   }
}
