/*
 * Backs entity properties with one shared column map through Column delegates. A read converts the
 * stored value and falls back to a default, while a write stores the value unconverted.
 */
package com.brivirix.hd3.data.model

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A row of a calendar table as its columns' values by column name ([values], what RowQueries reads
 * and writes); each property reads and writes one column, whatever SQLite or a caller stored there
 * (a number, a boolean or text), as the type the entity declares.
 */
open class RowProxy(val values: MutableMap<String, Any?> = mutableMapOf()) {
    /**
     * A missing key and a stored null both give the default, because convert only runs on non-null
     * values; for example, "12" read through int gives 12.
     */
    class Column<T>(private val name: String, private val default: T, private val convert: (Any) -> T) : ReadWriteProperty<RowProxy, T> {
        override fun getValue(thisRef: RowProxy, property: KProperty<*>): T = thisRef.values[name]?.let(convert) ?: default

        override fun setValue(thisRef: RowProxy, property: KProperty<*>, value: T) {
            // Stored as it is, even when null, so the conversion runs again on the next read.
            thisRef.values[name] = value
        }
    }

    protected fun long(column: String) = Column<Long?>(column, null, ::number)
    protected fun long(column: String, default: Long) = Column(column, default, ::number)
    protected fun int(column: String) = Column<Int?>(column, null) { number(it).toInt() }
    protected fun text(column: String) = Column<String?>(column, null) { it.toString() }
    protected fun text(column: String, default: String) = Column(column, default) { it.toString() }
    /**
     * True for any nonzero number, for true, or for text such as "1". A missing or null value
     * gives false, and text that is not a whole number makes number throw NumberFormatException.
     */
    protected fun flag(column: String) = Column(column, false) { number(it) != 0L }

    override fun toString(): String = javaClass.simpleName + values

    companion object {
        /** A column's value as a number: booleans are 1 or 0, text is read as a number. */
        fun number(value: Any): Long = when (value) {
            is Number -> value.toLong()
            is Boolean -> if (value) 1 else 0
            else -> value.toString().toLong()
        }
    }
}
