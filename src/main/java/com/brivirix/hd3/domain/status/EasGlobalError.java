/*
 * Names the numeric global status codes as int constants, from 101 to 177 with no code between 157
 * and 165, and classifies a received code with static predicates. Each predicate compares its int
 * argument against a fixed set of these constants and returns a boolean, keeping no state, so a
 * caller can test one code against several groups in any order. The groups overlap: for example,
 * REMOTE_WIPE_REQUESTED (140) satisfies both isProvisionError and isNeedsProvisioning, and
 * LEGACY_DEVICE_ON_STRICT_POLICY (141) satisfies both isProvisionError and isDeniedAccess. A code
 * that no predicate lists, such as 101, returns false from every one of them.
 */
package com.brivirix.hd3.domain.status;

public class EasGlobalError {
    /*
     * global error codes common to all commands.
     */
    public static final int INVALID_CONTENT = 101;
    public static final int INVALID_WBXML = 102;
    public static final int INVALID_XML = 103;
    public static final int INVALID_DATE_TIME = 104;
    public static final int INVALID_COMBINATION_OF_IDS = 105;
    public static final int INVALID_IDS = 106;
    public static final int INVALID_MIME = 107;
    public static final int DEVICE_ID_MISSING_OR_INVALID = 108;
    public static final int DEVICE_TYPE_MISSING_OR_INVALID = 109;
    public static final int SERVER_ERROR = 110;
    public static final int SERVER_ERROR_RETRY_LATER = 111;
    public static final int ACTIVE_DIRECTORY_ACCESS_DENIED = 112;
    public static final int MAILBOX_QUOTA_EXCEEDED = 113;
    public static final int MAILBOX_SERVER_OFFLINE = 114;
    public static final int SEND_QUOTA_EXCEEDED = 115;
    public static final int MESSAGE_RECIPIENT_UNRESOLVED = 116;
    public static final int MESSAGE_REPLY_NOT_ALLOWED = 117;
    public static final int MESSAGE_PREVIOUSLY_SENT = 118;
    public static final int MESSAGE_HAS_NO_RECIPIENT = 119;
    public static final int MAIL_SUBMISSION_FAILED = 120;
    public static final int MESSAGE_REPLY_FAILED = 121;
    public static final int ATTACHMENT_IS_TOO_LARGE = 122;
    public static final int USER_HAS_NO_MAILBOX = 123;
    public static final int USER_CANNOT_BE_ANONYMOUS = 124;
    public static final int USER_PRINCIPAL_COULD_NOT_BE_FOUND = 125;
    public static final int USER_DISABLED_FOR_SYNC = 126;
    public static final int USER_OR_NEW_MAILBOX_CANNOT_SYNC = 127;
    public static final int USER_ON_LEGACY_MAILBOX_CANNOT_SYNC = 128;
    public static final int DEVICE_IS_BLOCKED_FOR_THIS_USER = 129;
    public static final int ACCESS_DENIED = 130;
    public static final int ACCOUNT_DISABLED = 131;
    public static final int SYNCSTATE_NOT_FOUND = 132;
    public static final int SYNCSTATE_LOCKED = 133;
    public static final int SYNCSTATE_CORRUPT = 134;
    public static final int SYNCSTATE_ALREADY_EXISTS = 135;
    public static final int SYNCSTATE_VERSION_INVALID = 136;
    public static final int COMMAND_NOT_SUPPORTED = 137;
    public static final int VERSION_NOT_SUPPORTED = 138;
    /**
     * 139 is accepted by both isProvisionError and isDeniedAccess, but not by isNeedsProvisioning.
     */
    public static final int DEVICE_NOT_FULLY_PROVISION_ABLE = 139;
    /**
     * 140 is accepted by isProvisionError and isNeedsProvisioning, but not by isDeniedAccess.
     */
    public static final int REMOTE_WIPE_REQUESTED = 140;
    public static final int LEGACY_DEVICE_ON_STRICT_POLICY = 141;
    public static final int DEVICE_NOT_PROVISIONED = 142;
    public static final int POLICY_REFRESH = 143;
    public static final int INVALID_POLICY_KEY = 144;
    public static final int EXTERNALLY_MANAGED_DEVICES_NOT_ALLOWED = 145;

    public static final int NO_RECURRENCE_IN_CALENDAR = 146;
    public static final int UNEXPECTED_ITEM_CLASS = 147;
    public static final int REMOTE_SERVER_HAS_NO_SSL = 148;

    public static final int INVALID_STORED_REQUEST = 149;

    public static final int ITEM_NOT_FOUND = 150;
    public static final int TOO_MANY_FOLDER = 151;
    public static final int NO_FOLDERS_FOUND = 152;
    public static final int ITEMS_LOST_AFTER_MOVE = 153;
    public static final int FAILURE_IN_MOVE_OPERATION = 154;
    public static final int MOVE_COMMAND_DISALLOWED_FOR_NON_PERSISTENT_MOVE_ACTION = 155;
    public static final int MOVE_COMMAND_INVALID_DESTINATION_FOLDER = 156;

    /**
     * Numbering jumps from 156 to 166 here, so every predicate below returns false for the codes
     * 157 to 165.
     */
    public static final int INVALID_ACCOUNT_ID = 166;
    public static final int ACCOUNT_SEND_DISABLED = 167;
    public static final int IRM_FEATURE_DISABLED = 168;
    public static final int IRM_TRANSIENT_ERROR = 169;
    public static final int IRM_PERMANENT_ERROR = 170;
    public static final int IRM_INVALID_TEMPLATE_ID = 171;
    public static final int IRM_OPERATION_NOT_PERMITTED = 172;
    public static final int NO_PICTURE = 173;
    public static final int PICTURE_TOO_LARGE = 174;
    public static final int PICTURE_LIMIT_REACED = 175;

    public static final int BODY_PART_CONVERSATION_TOO_LARGE = 176;

    /**
     * 177 is the only code accepted by both isDeniedAccess and isDeniedAccessMaximumDevices, so
     * checking the narrower method first tells it apart from the other denied-access codes.
     */
    public static final int MAXIMUM_DEVICES_REACHED = 177;

    /**
     * Accepts the six consecutive codes 139 to 144; for example 142 returns true, while 138 and
     * 145 return false. Every code that isNeedsProvisioning accepts is accepted here too, but 139
     * and 141 are accepted only here.
     */
    public static boolean isProvisionError(final int errorValue) {
        if (errorValue == EasGlobalError.DEVICE_NOT_FULLY_PROVISION_ABLE
                || errorValue == EasGlobalError.REMOTE_WIPE_REQUESTED
                || errorValue == EasGlobalError.LEGACY_DEVICE_ON_STRICT_POLICY
                || errorValue == EasGlobalError.DEVICE_NOT_PROVISIONED
                || errorValue == EasGlobalError.POLICY_REFRESH
                || errorValue == EasGlobalError.INVALID_POLICY_KEY) {

            return true;
        }

        return false;
    }

    /**
     * Matches only 113; SEND_QUOTA_EXCEEDED (115) is reported by isSendQuotaError instead, so the
     * two quotas stay distinct.
     */
    public static boolean isMailBoxQuotaError(final int errorValue) {
        if (errorValue == EasGlobalError.MAILBOX_QUOTA_EXCEEDED) {
            return true;
        }
        return false;
    }

    public static boolean isSendQuotaError(final int errorValue) {
        if (errorValue == EasGlobalError.SEND_QUOTA_EXCEEDED) {
            return true;
        }

        return false;
    }

    /**
     * Matches only 120; MESSAGE_REPLY_FAILED (121) and the other send-related codes return false.
     */
    public static boolean isMailSubmissionError(final int errorValue) {
        if (errorValue == EasGlobalError.MAIL_SUBMISSION_FAILED) {
            return true;
        }

        return false;
    }

    /**
     * Accepts a subset of isProvisionError: 140, 142, 143 and 144 match, while 139 and 141 return
     * false here even though isProvisionError accepts them.
     */
    public static boolean isNeedsProvisioning(final int errorValue) {
        return errorValue == EasGlobalError.DEVICE_NOT_PROVISIONED
                || errorValue == EasGlobalError.POLICY_REFRESH
                || errorValue == EasGlobalError.INVALID_POLICY_KEY
                || errorValue == EasGlobalError.REMOTE_WIPE_REQUESTED;
    }

    /**
     * This method returns true if the errorValue reports a corrupt sync state
     * or an invalid sync state version.
     */
    public static boolean isBadSyncKey(final int errorValue) {
        // SYNCSTATE_NOT_FOUND (132) is not treated as a bad key here; isTransientError accepts it
        // instead.
        return errorValue == EasGlobalError.SYNCSTATE_CORRUPT
                || errorValue == EasGlobalError.SYNCSTATE_VERSION_INVALID;
    }

    /**
     * Accepts eight codes. Of these, 139 and 141 also count as provision errors, and 177 is the
     * one that isDeniedAccessMaximumDevices singles out.
     */
    public static boolean isDeniedAccess(final int errorValue) {
        return errorValue == EasGlobalError.USER_DISABLED_FOR_SYNC
                || errorValue == EasGlobalError.USER_OR_NEW_MAILBOX_CANNOT_SYNC
                || errorValue == EasGlobalError.USER_ON_LEGACY_MAILBOX_CANNOT_SYNC
                || errorValue == EasGlobalError.DEVICE_IS_BLOCKED_FOR_THIS_USER
                || errorValue == EasGlobalError.ACCOUNT_DISABLED
                || errorValue == EasGlobalError.LEGACY_DEVICE_ON_STRICT_POLICY
                || errorValue == EasGlobalError.DEVICE_NOT_FULLY_PROVISION_ABLE
                || errorValue == EasGlobalError.MAXIMUM_DEVICES_REACHED;
    }

    public static boolean isDeniedAccessMaximumDevices(final int errorValue) {
        return errorValue == EasGlobalError.MAXIMUM_DEVICES_REACHED;
    }

    /**
     * This method returns true if the errorValue is one where we retry the originating request later
     * with no corrective action on our part.
     */
    public static boolean isTransientError(final int errorValue) {
        // ACCESS_DENIED (130) counts as transient here and is not among the codes of
        // isDeniedAccess, so for 130 that method returns false while this one returns true.
        return errorValue == EasGlobalError.SYNCSTATE_NOT_FOUND
                || errorValue == EasGlobalError.SERVER_ERROR_RETRY_LATER
                || errorValue == EasGlobalError.ACCESS_DENIED;
    }

    /**
     * Accepts the five consecutive codes 168 to 172; NO_PICTURE (173) and every code above it
     * return false.
     */
    public static boolean isIRMError(final int errorValue) {
        return errorValue == EasGlobalError.IRM_FEATURE_DISABLED
                || errorValue == EasGlobalError.IRM_TRANSIENT_ERROR
                || errorValue == EasGlobalError.IRM_PERMANENT_ERROR
                || errorValue == EasGlobalError.IRM_INVALID_TEMPLATE_ID
                || errorValue == EasGlobalError.IRM_OPERATION_NOT_PERMITTED;
    }

    /**
     * Matches only 123.
     */
    public static boolean isUserHasNoMailbox(final int errorValue) {
        return errorValue == EasGlobalError.USER_HAS_NO_MAILBOX;
    }
}
