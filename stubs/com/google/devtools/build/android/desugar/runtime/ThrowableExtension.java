/*
 * Stand-in for the desugar runtime's ThrowableExtension, which Android's desugaring tool adds to
 * an app at build time (no artifact is served). Only the member that the app calls.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
