/*
 * Collects string keys for contact fields as compile-time constants, so every caller uses the same
 * spelling for a key. The object has no state and no methods. Each member is only a fixed string
 * value, and code that uses one is bound to that exact text.
 */
package com.brivirix.hd3.domain.entity

object ContactKeys {
    /**
     * Has the same value as ContactsDataKeys.ID, so both sets of keys share the "_id" string.
     */
    const val ID = "_id"
    const val MAILBOX_KEY = "mailboxKey"
    const val ACCOUNT_KEY = "accountKey"
    const val SERVER_ID = "serverId"
    const val EWS_CHANGE_KEY = "ewsChangeKey"
    const val ETAG = "etag"
    const val SYNC_DIRTY = "syncDirty"
    const val IS_DELETED = "isDeleted"
    const val STATUS = "status"
    const val TRY_COUNT = "tryCount"
    const val SYNC_FLAGS = "syncFlags"
    const val FLAGS_LOAD = "flagsLoad"
    const val CLIENT_ID = "clientId"
    const val CATEGORIES = "categories"
    const val PICTURE_BYTES = "pictureBytes"
    const val PICTURE_URL = "pictureUrl"
    const val PICTURE_SIZE = "pictureSize"

    /**
     * These four values use snake_case, unlike the camelCase keys above, so a lookup must match
     * the exact form shown.
     */
    const val DISPLAY_NAME = "display_name"
    const val DISPLAY_NAME_ALT = "display_name_alt"
    const val SORT_KEY = "sort_key"
    const val SORT_KEY_ALT = "sort_key_alt"

    const val FLAGS = "flags"
    const val CUSTOM_RINGTONE = "custom_ringtone"
    const val STARRED = "starred"
    const val LDAP_CONTACT_SYNC_TIME = "ldapContactSyncTime"
    const val LDAP_CONTACT = "ldapContact"
    const val HAS_PHONE = "hasPhone"
    const val HAS_EMAIL = "hasEmail"
    const val FILE_AS = "fileAs"
    const val JSON_DATA = "jsonData"
    const val DIFF_JSON_DATA = "diffJsonData"
    const val EXTRA_DATA = "extraData"

    /**
     * Each mimetype value is "virtual_" followed by a type name, which keeps these values apart
     * from the field keys above.
     */
    const val MIMETYPE_PHONE ="virtual_phone"
    const val MIMETYPE_EMAIL = "virtual_email"
    const val MIMETYPE_NAME = "virtual_name"
    const val MIMETYPE_ORGANIZATION = "virtual_organization"
    const val MIMETYPE_IMADDRESS = "virtual_imAddress"
    const val MIMETYPE_EVENTDATE = "virtual_eventDate"
    const val MIMETYPE_RELATION = "virtual_relation"
    const val MIMETYPE_ADDRESS = "virtual_address"
    const val MIMETYPE_BUSINESS = "virtual_business"
    const val MIMETYPE_WEB = "virtual_web"
    const val MIMETYPE_CUSTOM = "virtual_custom"
    const val MIMETYPE_NOTE = "virtual_note"
}
