/*
 * A lambda can implement it, because isInterrupted is the only abstract method; isStopped and
 * isUrgencyStop are overridden only when needed.
 */
package com.brivirix.hd3.api.base.protocol.command;

/**
 * Asked by long-running work between steps whether it should give up.
 */
public interface CommandInterruptStatus {
    /**
     * The work was stopped on purpose; by default never.
     */
    default boolean isStopped() {
        return false;
    }

    boolean isInterrupted();

    /**
     * A higher-priority command needs the connection; by default never.
     */
    default boolean isUrgencyStop() {
        return false;
    }
}
