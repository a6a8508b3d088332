/*
 * Migration markers: zero means none and every other value owns one bit, so pending migrations
 * combine.
 */
package com.brivirix.hd3.domain.entity.consts

object AccountMigrationInfo {
    const val MIGRATION_NONE = 0
    const val MIGRATION_CONTACTS = 1
    const val MIGRATION_CALENDAR = 1 shl 1
    const val MIGRATION_CHECK_UPGRADE_EAS_VERSION = 1 shl 2
    const val MIGRATION_UPGRADE_EAS_VERSION = 1 shl 3
}
