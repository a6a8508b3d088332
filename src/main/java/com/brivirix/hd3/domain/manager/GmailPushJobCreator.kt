/*
 * Adds no members; gives ImapBasePushJobCreator a separate Gmail-specific type.
 */
package com.brivirix.hd3.domain.manager

interface GmailPushJobCreator: ImapBasePushJobCreator {
}
