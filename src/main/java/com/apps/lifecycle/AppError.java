/*
 * An Error subtype that carries only a message, with no cause.
 */
package com.apps.lifecycle;

public class AppError extends Error {
   public AppError(String message) {
      super(message);
   }
}
