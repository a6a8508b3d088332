package com.brivirix.hd3.domain.repository

/**
 * write accepts a null timezone, and the range and instances are cleared by separate calls.
 */
interface CalendarMetaDataRepository {

    val fieldsLocked: Fields

    /**
     * Writes the timezone and instance range.
     * @param timezone the timezone to store
     * @param begin the lower range limit to store
     * @param end the upper range limit to store
     */
    fun write(timezone: String?, begin: Long, end: Long)

    /**
     * Clears the instance range.
     */
    fun clearInstanceRange()

    /**
     * Clears the instances.
     */
    fun clearInstances()
}
