/*
 * Receives a message string through onMessage, which does nothing with it.
 */
package com.rallatra.patrol;

public class PatrolMessageListener {

	public void onMessage(String message) {

	}
}
