package com.apps.lifecycle;

/**
 * Thrown when a patrol region cannot be used (for instance its geometry is invalid); the message
 * names the region.
 */
public class RegionException extends RuntimeException {

    public RegionException(String message) {
        super(message);
    }
}
