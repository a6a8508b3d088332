/*
 * Each folder change is a single call returning an int, which is tested against 1 here. The
 * message operations in this package use 0 for success instead. moveRootFolder takes no target
 * mailbox.
 */
package com.brivirix.hd3.api.base.ops;

import com.brivirix.hd3.domain.entity.MailboxEntity;

/**
 * Creates, renames, moves and deletes folders on the server; each returns the FolderHierarchy
 * status (1 for success).
 */
public interface FolderManageOperation {
    int createFolder(String parentServerId, String folderName);

    int renameFolder(MailboxEntity mailbox, String folderName);

    int moveFolder(MailboxEntity srcMailbox, MailboxEntity targetMailbox);

    int moveRootFolder(MailboxEntity srcMailbox);

    int deleteFolder(MailboxEntity mailbox);
}
