package com.brivirix.hd3.data

import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import app.rendavan.desktop.RendaVanDb
import com.brivirix.hd3.domain.platform.cypher.SecureString
import org.sqlite.SQLiteConfig
import org.sqlite.mc.SQLiteMCSqlCipherConfig
import java.io.File

/**
 * Opens the database file, or creates it with RendaVanDb.Schema when it is new, through SQLDelight's
 * JDBC SQLite driver. With a key the file is encrypted (SQLCipher format); without one it is plain.
 * The caller owns the driver and closes it.
 */
class MainDbCreator(file: File, key: SecureString?) {
    val driver: SqlDriver = JdbcSqliteDriver(
        JdbcSqliteDriver.IN_MEMORY + file.absolutePath,
        (if (key == null) SQLiteConfig() else SQLiteMCSqlCipherConfig.getV4Defaults().withKey(key.toInsecureString()).build())
            .apply {
                // The engine's jobs write from their own threads: a writer takes the lock when its
                // transaction begins and the others wait for it, instead of failing when they upgrade.
                setTransactionMode(SQLiteConfig.TransactionMode.IMMEDIATE)
                busyTimeout = 30_000
            }.toProperties(),
        RendaVanDb.Schema
    )

    val database: RendaVanDb = RendaVanDb(driver)
}
