/*
 * Declares no members, so implementing it adds only the type.
 */
package com.rallatra.patrol;

public interface RecordMarker {

}
