/*
 * Names three rule kinds: app, account and folder.
 */
package com.brivirix.hd3.domain.model.notification

enum class RuleType {
    App,
    Account,
    Folder,
}
