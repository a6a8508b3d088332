/*
 * Groups two checked storage exceptions, neither of which is an IOException. The private
 * constructor keeps the holder from being instantiated, and the nested classes are static, so they
 * are thrown without any Exceptions instance.
 */
package com.brivirix.hd3.api.base.exception;

/**
 * Failures of the device's storage while a job writes what it received.
 */
public final class Exceptions {
    private Exceptions() {
    }

    /**
     * The storage is not mounted or not writable yet.
     */
    public static class StorageNotReadyException extends Exception {
        public StorageNotReadyException(String message) {
            super(message);
        }
    }

    /**
     * Too little free space is left to store the data.
     */
    public static class StorageLowException extends Exception {
        public StorageLowException(String message) {
            super(message);
        }
    }
}
