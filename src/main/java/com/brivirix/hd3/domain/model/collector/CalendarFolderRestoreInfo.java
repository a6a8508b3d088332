/*
 * Immutable holder for a calendar folder's color, sync setting, flags, access level and sharing
 * details. It is filled once through the constructor and read back through getters, with no
 * checks, so null sharing strings and any int values pass through unchanged.
 */
package com.brivirix.hd3.domain.model.collector;

public class CalendarFolderRestoreInfo {
    private final int color;
    private final int syncEvent;
    private final int extraFlags;
    private final int accessLevel;
    private final String sharedEmail;
    private final String sharedName;
    private final int sharedFlags;

    /**
     * Takes seven positional values, five of them ints, so a caller that swaps two int arguments
     * still compiles and silently stores the wrong fields.
     */
    public CalendarFolderRestoreInfo(int color, int syncEvent, int extraFlags,
                                     int accessLevel, String sharedEmail,
                                     String sharedName, int sharedFlags) {
        this.color = color;
        this.syncEvent = syncEvent;
        this.extraFlags = extraFlags;
        this.accessLevel = accessLevel;
        this.sharedEmail = sharedEmail;
        this.sharedName = sharedName;
        this.sharedFlags = sharedFlags;
    }

    public int getColor() {
        return color;
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public int getSyncEvent() {
        return syncEvent;
    }

    public int getExtraFlags() {
        return extraFlags;
    }

    public String getSharedEmail() {
        return sharedEmail;
    }

    public String getSharedName() {
        return sharedName;
    }

    public int getSharedFlags() {
        return sharedFlags;
    }
}
