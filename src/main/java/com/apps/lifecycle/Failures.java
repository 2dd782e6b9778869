package com.apps.lifecycle;

/**
 * Rethrows a failure unchanged, checked or not; a null failure surfaces as NullPointerException.
 */
public final class Failures {
    private Failures() {
    }

    public static void raise(Throwable failure) {
        Failures.<RuntimeException>rethrow(failure);
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void rethrow(Throwable failure) throws E {
        throw (E) failure;
    }
}
