/*
 * Exposes the generated database's queries by delegation and pairs them with the driver, whose
 * close ends them all.
 */
package com.brivirix.hd3.data.database

import app.cash.sqldelight.db.SqlDriver
import app.rendavan.desktop.RendaVanDb

/**
 * One open database: its query groups and transactions, the driver under them, and whether the file
 * is the encrypted one. close() closes the driver.
 */
class DatabaseHolder(
    database: RendaVanDb,
    private val driver: SqlDriver,
    val encryptionMode: Boolean
) : RendaVanDb by database {
    fun close() {
        driver.close()
    }
}
