/*
 * Integer codes 0 to 2 for how far a note is loaded.
 */
package com.brivirix.hd3.domain.status;

public class NoteFlags {
    public static final int FLAG_LOADED_UNLOADED = 0;
    public static final int FLAG_LOADED_PARTIAL = 1;
    public static final int FLAG_LOADED_COMPLETED = 2;
}
