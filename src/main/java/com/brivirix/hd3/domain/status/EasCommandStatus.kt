package com.brivirix.hd3.domain.status

/**
 * Status codes grouped by command. The same number means different things in different groups, so
 * compare a status only against the group of the command that returned it.
 */
object EasCommandStatus {

    /**
     * This generic pair uses 1 for success and 0 for failure. Most groups also use 1 for success,
     * but Move does not.
     */
    const val SUCCESS = 1

    const val FAILED = 0

    /**
     * The numbering skips 7 to 9, and TIME_OUT is 10, as in Search.
     */
    object SearchSharedResources {
        /** The search executed successfully.  */
        const val SUCCESS = 1
        /** The request is not valid. Verify the request syntax.  */
        const val INVALID_REQUEST = 2
        /** A server error occurred during the Search operation.  */
        const val SERVER_ERROR = 3
        /** The search request contains a bad link (an invalid file location or share in the link).  */
        const val BAD_LINK = 4
        /** Access is denied due to insufficient privileges.  */
        const val ACCESS_DENIED = 5
        /** A file with that name does not exist in the specified location or share.  */
        const val NO_FILE = 6
        /** The search request failed. Client should retry request at a later time.  */
        const val TIME_OUT = 10
    }

    /**
     * The numbering skips 4 to 7. A value in that gap is not any constant here and needs its own
     * handling.
     */
    object Search {
        /** The search executed successfully.  */
        const val SUCCESS = 1
        /** invalid request  */
        const val PROTOCOL_ERROR = 2
        /** A server error occurred during the Search operation.  */
        const val SERVER_ERROR = 3
        /** The query is too complex. Simplify the query and try again.  */
        const val TOO_COMPLEX_QUERY = 8
        /** Content indexing is not enabled for the account.  */
        const val CONTENT_INDEXING_NOT_LOADED = 9
        /** The search request failed. Client should retry request at a later time.  */
        const val TIME_OUT = 10
        /** The collection or folder id in the ClientId filter is malformed.  */
        const val BAD_COLLECTION_ID = 11
        /** The specified range exceeds the search results.  */
        const val END_OF_RANGE = 12
    }

    /**
     * Every failure value is at least 2, so any status other than SUCCESS is an error.
     */
    object FreeBusy {
        /** The request succeeded.  */
        const val SUCCESS = 1
        /** The client submitted no recipients. (Account only and "account plus content" requests.)
         * This status code is also returned when the client submits content for the recipient
         * but the recipient is not found in the directory, as there is no way to distinguish
         * between these two conditions.
         */
        const val AMBIGUOUS = 2
        /** The server was able to resolve one or more, but not all, recipients.
         * The client submitted recipients and content. (Account only and "account
         * plus content" requests.)
         */
        const val AMBIGUOUS_PARTIAL = 3
        /** The client did not submit content for the recipient. (Account only and
         * "account plus content" requests.)
         */
        const val NOT_FOUND = 4
        /** The client did not submit content for the recipient or the client submitted
         * an invalid argument. (Account only and "account plus content" requests.)
         */
        const val INVALID_ARGUMENT = 5
        /** The free/busy service failed, or the server encountered an internal server
         * error. (Account only and "account plus content" requests.)
         */
        const val UNKNOWN_ERROR = 6
    }

    /**
     * This group mixes three status contexts with overlapping numbers. NO_POLICY shares 2 with
     * PROTOCOL_ERROR, and CORRUPTED_POLICY shares 4 with EXTERNALLY_MANAGED. The element the
     * status was read from decides which constant applies.
     */
    object Provision {
        /** The operation succeeded.  */
        const val SUCCESS = 1
        /** Administrative policy disables the Provision command.  */
        const val PROTOCOL_ERROR = 2
        /** The server encountered an unknown error. Retry the operation later.
         * If this error continues, the administrator should refer to the
         * status code to troubleshoot the error and possibly add
         * information to server logs.
         */
        const val SERVER_ERROR = 3
        /** The device wiping status was changed.
         */
        const val EXTERNALLY_MANAGED = 4

        /*
        These values are returned within a Policy's Status element. Status 1
        corresponds to a successful Provision request; see above.
        */
        const val NO_POLICY = 2
        /**
         * UNKNOWN_POLICY_TYPE equals SERVER_ERROR (3), so a when over these values cannot list
         * both as branches of the same check.
         */
        const val UNKNOWN_POLICY_TYPE = 3
        const val CORRUPTED_POLICY = 4
        const val WRONG_POLICY_KEY = 5

        /*
        These status code values are returned in the RemoteWipe element. Status
        1 corresponds to the successful removal of data and the return of an HTTP
        status code of 200 to the server; this status value is never actually sent
        to the server, since any success would result in the device being erased.
        */
        const val PARTIAL_SUCCESS = 2
        /**
         * UNAPPLIED_POLICY and PROVISIONED_BY_THIRD_PARTY reuse 3 and 4. They only make sense for
         * the RemoteWipe status, not the top-level Provision status.
         */
        const val UNAPPLIED_POLICY = 3
        const val PROVISIONED_BY_THIRD_PARTY = 4
    }

    /**
     * Error codes start at 6, so values 2 to 5 match no constant in this group.
     */
    object FolderSync {
        /** The operation was successful.  */
        const val SUCCESS = 1
        /** The server encountered an unknown error. Retry the operation later.
         * If this error continues, the administrator should refer to the
         * status code to troubleshoot the error and possibly add
         * information to server logs.
         */
        const val SERVER_ERROR = 6
        /** Access was denied. The administrator should refer to the status code
         * and possibly add information in server logs.
         */
        const val ACCESS_DENIED = 7
        /** The operation timed out. Retry the operation later. If this error
         * continues, the administrator should refer to the status code, and
         * possibly add information to server logs.
         */
        const val TIME_OUT = 8
        /** Invalid FolderSync key. Either the format is wrong or the synchronization
         * state data for the key is corrupt.
         */
        const val INVALID_SYNC_KEY = 9
        /** Protocol version mismatch or invalid parent folder.
         * (refer: §2.2.3.168.1)
         */
        const val INCORRECT_REQUEST = 10
        /** The server encountered an error. The operation can be retried.
         * If the error persists, the administrator should refer to logs.
         */
        const val UNKNOWN_ERROR = 11
    }

    /**
     * VERSION_MISMATCH, INVALID_SYNC_KEY, FOLDER_HIERARCHY_CHANGED and INDETERMINATE_STATE all
     * call for a FolderSync before retrying.
     */
    object Sync {
        /** Success.  */
        const val SUCCESS = 1
        /** Protocol version mismatch. Perform FolderSync and retry with the new version.  */
        const val VERSION_MISMATCH = 2
        /** Invalid synchronization key. Perform FolderSync and retry with the new key.  */
        const val INVALID_SYNC_KEY = 3
        /** Protocol error.
         * (Related: any deviation from protocol specified in MS [ASWBXML])
         */
        const val PROTOCOL_ERROR = 4
        /** Server error. Retry later.  */
        const val SERVER_ERROR = 5
        /** Error in client/server conversion.
         * (Perhaps the truncation value has been exceeded?)
         */
        const val CONVERSATION_ERROR = 6
        /** Conflict matching the client and server object.
         * Object merge failed due to a conflict
         */
        const val CONFLICT_MATCHING = 7
        /** Object not found.  */
        const val OBJECT_NOT_FOUND = 8
        /** Out of disk space.  */
        const val OUT_OF_DISK = 9
        /** Error occurred on the server (notification GUID not valid)  */
        const val NOTIFICATION_GUID_ERROR = 10
        /** Mobile device is not provisioned.  */
        const val PROVISION_REQUIRED = 11
        /** Perform FolderSync and reattempt request with the new folder hierarchy.
         * (refer: §2.2.3.168.1)
         */
        const val FOLDER_HIERARCHY_CHANGED = 12
        /** Request is not valid.
         * Request contained no change, but also did not contain a wait, wbxml,
         * or more element. The request might not valid.
         */
        const val EMPTY_REQUEST = 13
        /** Error in the Wait (Heartbeat) value.
         * A wait time of less than one minute or greater than 59 minutes is out
         * of bounds and is an invalid argument.
         */
        const val OUT_OF_WAIT_INTERVAL = 14
        /** Error in the HeartbeatInterval value.
         * The maximum number of folders used per heartbeat cannot be exceeded.
         */
        const val TOO_MANY_FOLDERS_SPECIFIED = 15
        /** Index is out of range.
         * The client is out of sync with the server and must perform a FolderSync
         */
        const val INDETERMINATE_STATE = 16
    }

    /**
     * INVALID_SYNC_STATE (3) and INVALID_SYNC_KEY (4) are distinct codes, although both concern
     * the sync key.
     */
    object GetItemEstimate {
        /** Success.  */
        const val SUCCESS = 1
        /** Collection is invalid, typically because the server does not find
         * the requested collection ID value on the server.
         */
        const val INVALID_COLLECTION = 2
        /** The sync key element of the request is invalid or stale.
         * (have a look at  the Sync command to get sync key)
         */
        const val INVALID_SYNC_STATE = 3
        /** Invalid synchronization key. Perform FolderSync and retry with the new key. */
        const val INVALID_SYNC_KEY = 4
    }

    /**
     * Both ERROR_ON_SERVER codes describe server-side failures, while INVALID_MEETING_REQUEST
     * points at the request itself.
     */
    object MeetingResponse {
        /** Success.  */
        const val SUCCESS = 1
        /** Meeting Request may be malformed..  */
        const val INVALID_MEETING_REQUEST = 2
        /** Mailbox or collection cannot be found.  */
        const val ERROR_ON_SERVER_MAILBOX = 3
        /** Processing error on server.  */
        const val ERROR_ON_SERVER = 4
    }

    /**
     * Here success is 3, not 1, and 1 means an invalid source id. Checking this status against
     * EasCommandStatus.SUCCESS or Sync.SUCCESS would treat an invalid source as success and a real
     * success as failure.
     */
    object Move {
        /** Source or destination ID invalid. Source folder or message not found or is device.  */
        const val INVALID_SRC_ID = 1
        /** Source or destination destination folder invalid. Folder could not be found.  */
        const val INVALID_DEST_ID = 2
        /** Success.  */
        const val SUCCESS = 3
        /** Source and destination are the same.  */
        const val SAME_ID = 4
        /** Move failed. In this instance, the general status is correct. It is assumed that the failure of the move is due to a third-party store that can handle the operation and actually succeeds.  */
        const val FAILURE = 5
        /** The destination ID and the folder hierarchy already contain an item with this name. Fix the name and retry.  */
        const val ALREADY_EXIST = 6
        /** Source or destination was locked.  */
        const val LOCKED = 7
    }

    /**
     * SERVICE_UNAVAILABLE (4) carries the time-out description, and INVALID_ARGUMENTS and
     * CONFLICTING_ARGUMENTS both require changed parameters before resending.
     */
    object GetOof {
        /** Success.  */
        const val SUCCESS = 1
        /** There is a problem with the format of the command. Retry the operation.  */
        const val PROTOCOL_ERROR = 2
        /** Access was denied. The administrator should refer to the status code and possibly add information in server logs.  */
        const val ACCESS_DENIED = 3
        /** The operation timed out. Retry the operation later. If this error continues, the administrator should refer to the status code, and possibly add information to server logs.  */
        const val SERVICE_UNAVAILABLE = 4
        /** The Settings command was sent with an invalid set of parameters. The server cannot understand a command comprised of a combination of arguments with conflicting values. The Exchange ActiveSync client should not resend the Settings command without changing the parameter values indicated in the command. The operation will continue to fail until the client changes the parameters and retries the request.  */
        const val INVALID_ARGUMENTS = 5
        /** The value of a parameter is not consistent with the value expected by the server. For example, the user provided a BodyType value of HTML but now the client sends the Bodytype value of Text initially and expects to add more data.  */
        const val CONFLICTING_ARGUMENTS = 6
    }

    /**
     * Values run from 1 to 17 with no gaps. PARTIAL_SUCCESS (17) is not an outright failure, even
     * though it differs from SUCCESS.
     */
    object ItemOperations {
        /** The operation was successful.  */
        const val SUCCESS = 1
        /** The server could not recognize the structure of the request. The client should not resend the request without first verifying its syntax.  */
        const val PROTOCOL_ERROR = 2
        /** The server failed to perform the operation. See the [MS-ASCMD] protocol specification for additional explanation using the specific status code that was returned. For status code 110, the client should launch a new Sync operation.  */
        const val SERVER_ERROR = 3
        /** The server could not reach the desired resource because URI was invalid. The client should verify that the URI was well-formed and resend the request.  */
        const val BAD_URI = 4
        /** The user does not have sufficient privileges for the operation.  */
        const val ACCESS_DENIED = 5
        /** The server cannot locate the requested object. The object could have been deleted, the client can issue a new Sync command to bring the client in sync with the server object state.  */
        const val OBJECT_NOT_FOUND = 6
        /** Connection to the server failed. The client should resend the request at a later time.  */
        const val CONNECTION_FAILURE = 7
        /** Either a request was specified with a byte range that the server cannot deliver, or the server could not satisfy a request within the specified timeframe.  */
        const val INVALID_BYTE_RANGE = 8
        /** An unknown store name is specified in an ItemOperations request.  */
        const val UNKNOWN_STORE = 9
        /** The file referenced by the request was found, but it was empty (did not contain data).  */
        const val EMPTY_FILE = 10
        /** The request attempted to load too much data at once; the client should request less than 50 megabytes of data in a single ItemOperations request.  */
        const val TOO_LARGE_DATA = 11
        /** The server failed to retrieve the data in one or more requested items.  */
        const val IO_FAILURE = 12
        /** The value in a BodyPreference element is not supported by the server.
         * If multiple BodyPreference elements are present, none of the BodyPreference elements can be processed.
         */
        const val INVALID_BODY_PREFERENCE = 13
        /** The server converted some of the body of the item, but failed to convert a portion of the body in a
         * requested native-body format; the converted body is returned in *truncated HTML*
        . */
        const val CONVERSION_FAILURE = 14
        /** An attachment request failed because the attachment was too large, the file could not be found, or access was denied.
         * The failed attachment is returned with an attachment Status element set to a value that indicates the specific cause of failure.
         */
        const val INVALID_ATTACHMENT = 15
        /** An attachment request failed because access was denied by a policy restriction ([MS-ASPROV] 2.2.2.46.8). */
        const val ACCESS_BLOCKED = 16
        /** The server partially completed the request. */
        const val PARTIAL_SUCCESS = 17
    }
}
