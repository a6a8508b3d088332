package com.brivirix.hd3.domain.entity.consts

/**
 * Additional flags that control account behavior:
 * Security sync policy control
 * Policy reflects the requirements that were used to place the account into security hold
 */
object AccountFlags {
    /**
     * Immediate notification of new messages
     */
    @Deprecated("Used only for migration")
    const val FLAGS_NOTIFY_NEW_MAIL = 1

    /**
     * Disable directory lookups for this account. This only applies to accounts that
     * have directories (EAS/GAL security). For IMAP accounts, this bit is ignored
     */
    const val FLAGS_SEARCH_DIRECTORY_DISABLED = 1 shl 1

    /**
     * Mask for the use of bits 2 & 3
     */
    const val FLAGS_DELETE_POLICY_MASK = (1 shl 2) or (1 shl 3)
    const val FLAGS_DELETE_POLICY_SHIFT = 2

    /**
     * Policy synced for password expiration
     */
    const val FLAGS_INCOMPLETE = 1 shl 4

    /**
     * Security hold (policy sync was denied by server)
     */
    const val FLAGS_SECURITY_HOLD = 1 shl 5

    /**
     * This account supports "smart forward" without editing the message body
     */
    const val FLAGS_SUPPORTS_SMART_FORWARD = 1 shl 7

    /**
     * Loading attachments in the background upon download request
     */
    const val FLAGS_BACKGROUND_ATTACHMENTS = 1 shl 8

    /**
     * Sync Adapter requires manual syncing
     */
    const val FLAGS_SYNC_ADAPTER = 1 shl 9

    /**
     * Accounts cannot be synced, ever. Set this bit if a user preference is false
     * or if an account is removed from an account manager.
     */
    const val FLAGS_SYNC_DISABLED = 1 shl 10

    /**
     * A flag indicating this account supports local search on the device.
     */
    const val FLAGS_SUPPORTS_LOCAL_SEARCH = 1 shl 11

    /**
     * A flag indicating this account supports online search on the device.
     */
    const val FLAGS_SUPPORTS_ONLINE_SEARCH = 1 shl 12

    /**
     * A flag indicating this account don't support ping command.
     * If this account don't support ping command, server cant't send push notification(Push EMail Header, OAB, Policy, .. etc..).
     */
    const val FLAGS_NO_SUPPORT_PING = 1 shl 13

    /**
     * A flag indicating this account is Out-of-Office Auto Reply setting.
     */
    const val FLAGS_SUPPORTS_OOF = 1 shl 14

    /**
     * A flag indicating this account don't allow MSA email sync.
     */
    const val FLAGS_NO_SUPPORT_EMAIL_SYNC = 1 shl 18

    /**
     * A flag indicating this account is support folder list create, rename, delete. folder move.
     */
    const val FLAGS_SUPPORTS_FOLDER_OPERATIONS = 1 shl 19

    /**
     * A flag indicating this account's folder list was fetched at least once.
     */
    const val FLAGS_INITIAL_FOLDER_LIST_LOADED = 1 shl 20

    /**
     * A flag indicating this account is support Find & Replace setting.
     */
    const val FLAGS_SUPPORTS_FIND = 1 shl 21

    /**
     * A flag indicating this account don't allow SMS sync.
     */
    const val FLAGS_NO_SUPPORT_SMS_SYNC = 1 shl 23

    /**
     * A flag indicating this account support rights management.
     */
    const val FLAGS_SUPPORT_RIGHTS_MANAGEMENT = 1 shl 24
    /**
     * Bits 25 to 29 continue the single-bit layout. Bits 6, 15 to 17, 22, 30 and 31 are not
     * assigned in this object, so a new flag can take one of those. 1 shl 30 is the highest bit
     * that keeps the Int positive; bit 31 would make the whole flags value negative, which breaks
     * any greater-than-zero test.
     */
    const val FLAGS_SUPPORT_COMPLIANCE = 1 shl 25
    const val FLAGS_NO_SUPPORT_SYSTEM_SETTINGS = 1 shl 26
    const val FLAGS_NO_SUPPORT_IDLE = 1 shl 27
    const val FLAGS_NO_SUPPORT_SAVE_IN_SENT = 1 shl 28
    const val FLAGS_SERVER_MIGRATION = 1 shl 29
}
