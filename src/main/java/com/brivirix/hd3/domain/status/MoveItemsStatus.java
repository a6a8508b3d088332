package com.brivirix.hd3.domain.status;

/**
 * Move-items response codes start at 1, so 0 matches none of them.
 */
public final class MoveItemsStatus {
    public static final class Response {
        /* 1 = Invalid source collection ID, 2 = Invalid destination collection ID,
         * 3 = Success, 4 = Not moved because the source collection ID is the same as
         * the destination collection ID, 5 = Not moved because the item
         * already exists in the destination collection.
         */
        public static final int INVALID_SOURCE_ID = 1;
        public static final int INVALID_DESTINATION_ID = 2;
        public static final int SUCCESS = 3;
        public static final int SAME_SRC_DEST_ID = 4;
        public static final int ALREADY_EXIST = 5;
        /**
         * No constant uses 6, so a 6 matches none of these names.
         */
        public static final int LOCKED = 7;
    }
}
