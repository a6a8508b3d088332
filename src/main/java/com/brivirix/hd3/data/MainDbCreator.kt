/*
 * Opens the app's database on one SQLite connection, brings its schema up to date once while the
 * driver is built, and wraps it in the generated RendaVanDb. The version check and the create or
 * migrate step run in the driver's apply block, so they finish before database is built from the
 * driver. OneConnectionSqliteDriver runs every statement on that single connection. A reentrant
 * lock is taken in getConnection and released in closeConnection, and query listeners sit in a map
 * guarded by its own monitor.
 */
package com.brivirix.hd3.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.jdbc.JdbcDriver
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import app.rendavan.desktop.RendaVanDb
import com.brivirix.hd3.domain.platform.cypher.SecureString
import org.sqlite.SQLiteConfig
import org.sqlite.mc.SQLiteMCSqlCipherConfig
import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.util.Properties
import java.util.concurrent.locks.ReentrantLock

/**
 * Opens the database file, or creates it with RendaVanDb.Schema when it is new, through SQLDelight's
 * JDBC driver. With a key the file is encrypted (SQLCipher format); without one it is plain.
 * The caller owns the driver and closes it.
 */
class MainDbCreator(file: File, key: SecureString?) {
    /**
     * IN_MEMORY is the bare "jdbc:sqlite:" prefix, so appending the absolute path gives a file
     * URL. The config carries the cipher key only when one is given.
     */
    val driver: SqlDriver = OneConnectionSqliteDriver(
        JdbcSqliteDriver.IN_MEMORY + file.absolutePath,
        (if (key == null) SQLiteConfig() else SQLiteMCSqlCipherConfig.getV4Defaults().withKey(key.toInsecureString()).build())
            .toProperties()
    ).apply {
        // user_version is 0 in a fresh file, and an empty result also counts as 0.
        val version = executeQuery(null, "PRAGMA user_version", { QueryResult.Value(if (it.next().value) it.getLong(0) else 0L) }, 0).value ?: 0L
        if (version < RendaVanDb.Schema.version) {
            // Example: a stored version of 3 with a schema version of 5 runs migrate(3, 5) and
            // then writes 5. A stored version at or above the schema's leaves the file untouched.
            if (version == 0L) RendaVanDb.Schema.create(this) else RendaVanDb.Schema.migrate(this, version, RendaVanDb.Schema.version)
            execute(null, "PRAGMA user_version = ${RendaVanDb.Schema.version}", 0)
        }
    }

    val database: RendaVanDb = RendaVanDb(driver)
}

/**
 * SQLDelight's JDBC driver over one connection, as Android keeps one for its database: a statement,
 * or a transaction from its start to its end, holds the connection for its thread, and the engine's
 * jobs on other threads wait for it instead of failing with SQLITE_BUSY.
 */
private class OneConnectionSqliteDriver(url: String, properties: Properties) : JdbcDriver() {
    private val connection = DriverManager.getConnection(url, properties)
    private val lock = ReentrantLock()
    private val listeners = mutableMapOf<String, MutableSet<Query.Listener>>()

    /**
     * Every getConnection must be paired with closeConnection, or other threads block on the lock
     * for good. The lock is reentrant, so the thread that holds it may take it again.
     */
    override fun getConnection(): Connection = connection.also { lock.lock() }

    override fun closeConnection(connection: Connection) = lock.unlock()

    override fun close() = connection.close()

    override fun addListener(vararg queryKeys: String, listener: Query.Listener) = synchronized(listeners) {
        queryKeys.forEach { listeners.getOrPut(it) { linkedSetOf() }.add(listener) }
    }

    override fun removeListener(vararg queryKeys: String, listener: Query.Listener) = synchronized(listeners) {
        queryKeys.forEach { listeners[it]?.remove(listener) }
    }

    /**
     * Listeners are collected under the map's monitor but called outside it. toSet means a
     * listener registered for several of the keys is called once.
     */
    override fun notifyListeners(vararg queryKeys: String) =
        synchronized(listeners) { queryKeys.flatMap { listeners[it].orEmpty() }.toSet() }.forEach { it.queryResultsChanged() }
}
