package com.brivirix.hd3.domain.status;

/**
 * EWS constants to convert email and event message values
 */
public interface EWSDataConstants {

    interface Calendar {

        interface DayOfWeek {

            /**
             * Bitmask for Day values used in EAS
             */
            interface Eas {
                /**
                 * The days are powers of two, from Sunday 1 to Saturday 64, and can be ORed
                 * together. For example, Monday plus Wednesday is 2 | 8 = 10.
                 */
                int SUNDAY = 1;
                int MONDAY = 2;
                int TUESDAY = 4;
                int WEDNESDAY = 8;
                int THURSDAY = 16;
                int FRIDAY = 32;
                int SATURDAY = 64;
                /**
                 * DAY = 127 covers all seven bits. WEEKDAY = 62 is Monday to Friday (2+4+8+16+32).
                 * WEEKENDDAY = 65 is Sunday plus Saturday (1+64).
                 */
                int DAY = 127;
                int WEEKDAY = 62;
                int WEEKENDDAY = 65;
            }
        }

        interface AttendeeType {

            interface Eas {
                /**
                 * These are exclusive codes, not bits. 3 means RESOURCE, not REQUIRED | OPTIONAL.
                 */
                int REQUIRED = 1;
                int OPTIONAL = 2;
                int RESOURCE = 3;
            }
        }

        interface Method {
            interface Eas {
                /**
                 * The codes jump from 1 to 5, and no constant is defined for 2 to 4.
                 */
                int REGULAR_ATTACHMENT = 1;
                int ATTACH_EMBEDDED_MSG = 5;
                int ATTACH_OLE = 6;
            }
        }

        /**
         * The user's response to the meeting request.
         */
        interface UserResponse {

            interface Eas {
                int ACCEPTED = 1;
                int TENTATIVELY_ACCEPTED = 2;
                int DECLINED = 3;
            }
        }

        /**
         * The busy status that is displayed on the meeting calendar for the time that is defined for the meeting.
         */
        interface BusyStatus {

            interface Eas {
                /**
                 * FREE is 0, so an int field left at Java's default reads as free.
                 */
                int FREE = 0;
                int TENTATIVE = 1;
                int BUSY = 2;
                int OUT_OF_OFFICE = 3;
                int WORKING_ELSEWHERE = 4;
            }
        }

        /**
         * Sensitivity levels defined by Microsoft Exchange
         */
        interface Sensitivity {

            /**
             * Eas Sensitivity codes
             */
            interface Eas {
                /**
                 * NORMAL is 0, so an unset int field reads as normal sensitivity.
                 */
                int NORMAL = 0;
                int PERSONAL = 1;
                int PRIVATE = 2;
                int CONFIDENTIAL = 3;
            }
        }
    }
}
