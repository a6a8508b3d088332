package com.brivirix.hd3.data

import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import app.rendavan.desktop.RendaVanDb
import com.brivirix.hd3.domain.platform.cypher.SecureString
import org.sqlite.mc.SQLiteMCSqlCipherConfig
import java.io.File
import java.util.Properties

/**
 * Opens the database file, or creates it with RendaVanDb.Schema when it is new, through SQLDelight's
 * JDBC SQLite driver. With a key the file is encrypted (SQLCipher format); without one it is plain.
 * The caller owns the driver and closes it.
 */
class MainDbCreator(file: File, key: SecureString?) {
    val driver: SqlDriver = JdbcSqliteDriver(
        JdbcSqliteDriver.IN_MEMORY + file.absolutePath,
        if (key == null) Properties()
        else SQLiteMCSqlCipherConfig.getV4Defaults().withKey(key.toInsecureString()).build().toProperties(),
        RendaVanDb.Schema
    )

    val database: RendaVanDb = RendaVanDb(driver)
}
