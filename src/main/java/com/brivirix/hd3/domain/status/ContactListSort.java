package com.brivirix.hd3.domain.status;

public class ContactListSort {

    /**
     * This is a non-static inner class, but it holds only compile-time constants, so
     * ContactListSort.Order.FIRST_LAST is read without any instance.
     */
    public class Order {

        /**
         * Sort by the contact name, first the first name, then the last name
         * (with fallbacks for contacts without the structured name).
         */
        public static final int FIRST_LAST = 0;

        /**
         * Sort by the contact name, first the last name, then the first name
         * (with fallbacks for contacts without the structured name).
         */
        public static final int LAST_FIRST = 1;

    }
}
