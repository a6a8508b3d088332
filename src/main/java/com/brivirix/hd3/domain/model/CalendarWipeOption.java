/*
 * Describes which calendar folders a wipe covers: a Scope of local, remote or both, plus an int of
 * shared flags. The constructor is package-private, so other code builds instances through the
 * static factories. isFilter applies the scope to one MailboxEntity.
 */
package com.brivirix.hd3.domain.model;

import com.brivirix.hd3.domain.entity.MailboxEntity;

/**
 * CalendarWipeOption.
 */
public final class CalendarWipeOption {
    public enum Scope {
        /**
         * Local only.
         */
        LOCAL,
        /**
         * Remote only.
         */
        REMOTE,
        /**
         * Local and remote.
         */
        EVERYWHERE,
    }

    private final int sharedFlags;
    private final Scope scope;

    CalendarWipeOption(int sharedFlags, Scope scope) {
        this.sharedFlags = sharedFlags;
        this.scope = scope;
    }

    public static CalendarWipeOption createLocalBirthdayOption() {
        return new CalendarWipeOption(0, Scope.LOCAL);
    }

    public static CalendarWipeOption createEWSSharedEWSOption() {
        return new CalendarWipeOption(1, Scope.REMOTE);
    }

    public static CalendarWipeOption createEWSPublicOption() {
        return new CalendarWipeOption(2, Scope.REMOTE);
    }


    // ActiveSync
    public static CalendarWipeOption createActiveSyncOption() {
        return new CalendarWipeOption(0, Scope.REMOTE);
    }

    /**
     * Passes the caller's flags through unchanged, while the other factories fix them at 0, 1 or
     * 2.
     */
    public static CalendarWipeOption createAllOption(int sharedFlags) {
        return new CalendarWipeOption(sharedFlags, Scope.EVERYWHERE);
    }

    public final int getShareFlags() {
        return sharedFlags;
    }

    public final Scope getScope() {
        return scope;
    }

    /**
     * Returns true when the mailbox falls within the scope: LOCAL accepts only local calendar
     * folders, REMOTE accepts only non-local ones, and EVERYWHERE accepts any. m must be non-null.
     */
    public boolean isFilter(MailboxEntity m) {
        boolean localFolder = m.isLocalCalendarFolder();
        Scope scope = getScope();
        if (scope == Scope.LOCAL && !localFolder) {
            return false;
        }

        if (scope == Scope.REMOTE && localFolder) {
            return false;
        }

        return true;
    }
}
