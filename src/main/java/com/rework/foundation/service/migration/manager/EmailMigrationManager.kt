package com.rework.foundation.service.migration.manager

/** Client of the email migration service; no caller uses a member yet. */
interface EmailMigrationManager
