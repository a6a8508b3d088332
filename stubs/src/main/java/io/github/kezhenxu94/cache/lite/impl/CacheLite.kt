// Stand-in for cache-lite (io.github.kezhenxu94, not served by a registry here): LRUCache, ExpirableCache and PerpetualCache as the code calls them.
package io.github.kezhenxu94.cache.lite.impl

/** A key-value cache; the implementations below wrap one another. */
interface Cache<K, V> {
    val size: Int
    operator fun set(key: K, value: V)
    operator fun get(key: K): V?
    fun remove(key: K): V?
    fun clear()
}

/** Keeps every entry until it is removed or cleared. */
class PerpetualCache<K, V> : Cache<K, V> {
    private val map = HashMap<K, V>()

    override val size: Int
        get() = synchronized(map) { map.size }

    override fun set(key: K, value: V) = synchronized(map) { map[key] = value }
    override fun get(key: K): V? = synchronized(map) { map[key] }
    override fun remove(key: K): V? = synchronized(map) { map.remove(key) }
    override fun clear() = synchronized(map) { map.clear() }
}

/** Forgets each entry [flushIntervalMillis] after it was set. */
class ExpirableCache<K, V>(
    private val delegate: Cache<K, V>,
    private val flushIntervalMillis: Long
) : Cache<K, V> {
    private val setAt = HashMap<K, Long>()

    override val size: Int
        get() = delegate.size

    override fun set(key: K, value: V) = synchronized(setAt) {
        setAt[key] = System.currentTimeMillis()
        delegate[key] = value
    }

    override fun get(key: K): V? = synchronized(setAt) {
        val at = setAt[key] ?: return null
        if (System.currentTimeMillis() - at >= flushIntervalMillis) {
            remove(key)
            return null
        }
        delegate[key]
    }

    override fun remove(key: K): V? = synchronized(setAt) {
        setAt.remove(key)
        delegate.remove(key)
    }

    override fun clear() = synchronized(setAt) {
        setAt.clear()
        delegate.clear()
    }
}

/** Holds at most [capacity] entries, dropping the least recently used one first. */
class LRUCache<K, V>(
    private val delegate: Cache<K, V>,
    private val capacity: Int = DEFAULT_CAPACITY
) : Cache<K, V> {
    private val order = LinkedHashMap<K, Boolean>(16, 0.75f, true)

    override val size: Int
        get() = delegate.size

    override fun set(key: K, value: V) = synchronized(order) {
        delegate[key] = value
        order[key] = true
        if (order.size > capacity) {
            val eldest = order.keys.first()
            order.remove(eldest)
            delegate.remove(eldest)
        }
    }

    override fun get(key: K): V? = synchronized(order) {
        order[key]
        val value = delegate[key]
        if (value == null) order.remove(key)
        value
    }

    override fun remove(key: K): V? = synchronized(order) {
        order.remove(key)
        delegate.remove(key)
    }

    override fun clear() = synchronized(order) {
        order.clear()
        delegate.clear()
    }

    companion object {
        const val DEFAULT_CAPACITY = 100
    }
}
