package com.brivirix.hd3.data.manager.vendor

import com.rework.foundation.service.migration.manager.EmailMigrationManager

/** The email migration service's client; no caller asks anything of it yet. */
internal class EmailMigrationManagerImpl : EmailMigrationManager
