/*
 * Each factory throws its RuntimeException with a fixed message instead of returning it, so no
 * call completes normally.
 */
package com.brivirix.nfm;

public class NFMError {
    public static RuntimeException notSupportedAPI() {
        throw new RuntimeException("not supported api called");
    }

    public static RuntimeException notImplemented() {
        throw new RuntimeException("not implemented");
    }

    public static RuntimeException shouldNotBeHere() {
        throw new RuntimeException("should not be here");
    }
}
