/*
 * Defines calendar access levels as increasing integer constants and converts a folder
 * permission's numeric read access level into one of them.
 */
package com.brivirix.hd3.domain.status.calendar;

import com.brivirix.hd3.domain.model.NxFolderPermission;

public class CalendarAccessLevel {

    public static final int CAL_ACCESS_NONE = 0;
    public static final int CAL_ACCESS_FREEBUSY = 100;
    public static final int CAL_ACCESS_LIMITED_DETAIL = 150;
    public static final int CAL_ACCESS_READ = 200;
    public static final int CAL_ACCESS_RESPOND = 300;
    public static final int CAL_ACCESS_OVERRIDE = 400;
    public static final int CAL_ACCESS_CONTRIBUTOR = 500;
    public static final int CAL_ACCESS_EDITOR_UNDELETABLE = 550;
    public static final int CAL_ACCESS_EDITOR = 600;
    public static final int CAL_ACCESS_OWNER = 700;
    public static final int CAL_ACCESS_ROOT = 800;

    /**
     * Read levels 0, 1 and 2 map to NONE, FREEBUSY and LIMITED_DETAIL. Level 3 maps to EDITOR when
     * the permission is creatable and to READ otherwise. Any other level, such as 4 or -1, yields
     * NONE. folderPermission must not be null.
     */
    public static int convertToCalendarAccessLevel(final NxFolderPermission folderPermission) {
        final int readAccessLevel = folderPermission.getReadAccessLevel();

        switch (readAccessLevel) {
            case 0:
                return CAL_ACCESS_NONE;

            case 1:
                return CAL_ACCESS_FREEBUSY;

            case 2:
                return CAL_ACCESS_LIMITED_DETAIL;

            case 3:
                if (folderPermission.isCreatable()) {
                    return CAL_ACCESS_EDITOR;
                } else {
                    return CAL_ACCESS_READ;
                }
            default:
                return CAL_ACCESS_NONE;
        }
    }

}
