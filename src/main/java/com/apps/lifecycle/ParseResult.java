/*
 * A mutable result holder with a validity flag, false by default, and a parsed value.
 */
package com.apps.lifecycle;

public class ParseResult {
	public boolean valid = false;
	public long value;

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public ParseResult() {

	}
}
