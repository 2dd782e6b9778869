/*
 * Unchecked exception for patrol errors that carries only a message.
 */
package com.rallatra.patrol;

public class PatrolException extends RuntimeException {
    public PatrolException(String message) {
        super(message);
    }
}
