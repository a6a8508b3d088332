/*
 * Keeps ical4j VTimeZone definitions in memory, keyed by time zone id and backed by a
 * ConcurrentHashMap.
 */
package com.brivirix.hd3.data.ical.parser

import java.util.concurrent.ConcurrentHashMap

import net.fortuna.ical4j.model.component.VTimeZone
import net.fortuna.ical4j.util.TimeZoneCache

/**
 * A simple TimeZone cache based on java ConcurrentHashMap
 */
class MapTimeZoneCache : TimeZoneCache {

    private val mapCache: MutableMap<String, VTimeZone> = ConcurrentHashMap()

    public override fun getTimezone(id: String): VTimeZone? {
        return mapCache[id]
    }

    /**
     * Returns true only when id had no zone and timeZone was stored. An existing entry is left
     * unchanged and false is returned.
     */
    public override fun putIfAbsent(id: String, timeZone: VTimeZone): Boolean {
        val previousTimeZone: VTimeZone? = mapCache[id]
        if (previousTimeZone == null) {
            mapCache[id] = timeZone
            return true
        }
        return false
    }

    public override fun containsId(id: String): Boolean {
        return mapCache.containsKey(id)
    }

    /**
     * Reset the cache
     */
    override fun clear() {
        mapCache.clear()
    }
}
