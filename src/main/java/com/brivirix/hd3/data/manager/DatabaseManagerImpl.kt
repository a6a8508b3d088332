/*
 * Every call passes straight to the RendaVanDatabase it was given, and nothing is kept here, so
 * which file is current is whatever the database reports when asked.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.domain.manager.DatabaseManager

/** Switches the app's database between its plain and its encrypted file (each switch drops the data). */
class DatabaseManagerImpl(private val database: RendaVanDatabase) : DatabaseManager {

    override fun isEncryption(): Boolean = database.isSecureDatabase()

    override suspend fun changeToSecureDatabase(): Boolean = database.changeToSecureDatabase()

    override suspend fun changeToPlainDatabase(): Boolean = database.changeToPlainDatabase()
}
