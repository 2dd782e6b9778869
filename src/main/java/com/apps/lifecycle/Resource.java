/*
 * Something addressed by a URI string.
 */
package com.apps.lifecycle;

public interface Resource {

    String getUri();

}
