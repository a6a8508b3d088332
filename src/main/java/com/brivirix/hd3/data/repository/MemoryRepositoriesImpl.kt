/*
 * Two in-memory caches, both on ConcurrentHashMap and emptied only by clear(). Photos are keyed by
 * lowercased address, and directory entries are grouped in lists under a search key. Nothing is
 * persisted.
 */
package com.brivirix.hd3.data.repository

import android.net.Uri
import com.brivirix.hd3.domain.model.EmailAddressWithPhoto
import com.brivirix.hd3.domain.model.GlobalAddressItemKey
import com.brivirix.hd3.domain.model.PhotoData
import com.brivirix.hd3.domain.repository.MemoryGlobalAddressListRepository
import com.brivirix.hd3.domain.repository.MemoryPhotoRepository
import java.util.concurrent.ConcurrentHashMap

/**
 * Contact photos found while searching, kept in memory by address; each is also reachable by the
 * uri that putPhoto hands out ("memory-photo://<address>").
 */
class MemoryPhotoRepositoryImpl : MemoryPhotoRepository {
    /**
     * Keys are lowercased on every write and on address lookup, so an address finds its photo
     * whatever its case.
     */
    private val photos = ConcurrentHashMap<String, PhotoData>()

    /**
     * The authority holds the lowercased key, so findPhoto(uri) can use it directly as the map
     * key. For example, key "Ann" gives authority "ann".
     */
    private fun uriOf(key: String): Uri = Uri.Builder().scheme(SCHEME).authority(key.lowercase()).build()

    override fun findPhoto(email: String): PhotoData? = photos[email.lowercase()]

    /**
     * A uri with another scheme, or with no authority, gives null. The authority is looked up
     * unchanged, so it matches only because uriOf lowercased it.
     */
    override fun findPhoto(uri: Uri): PhotoData? = if (uri.scheme == SCHEME) uri.authority?.let { photos[it] } else null

    /** The photo's own uri where it has one, else the memory uri of [key]. */
    override fun putPhoto(key: String, photo: PhotoData): Uri {
        photos[key.lowercase()] = photo
        // The photo is stored under the key even when it brings its own uri. findPhoto(uri)
        // resolves only uris with the memory scheme.
        return photo.uri ?: uriOf(key)
    }

    override fun clear() = photos.clear()

    private companion object {
        const val SCHEME = "memory-photo"
    }
}

/**
 * The directory (GAL) entries found for a filter in an account, kept in memory for later searches.
 */
class MemoryGlobalAddressListRepositoryImpl : MemoryGlobalAddressListRepository {
    private val items = ConcurrentHashMap<GlobalAddressItemKey, MutableList<EmailAddressWithPhoto>>()

    /**
     * Returns a copy of the list, so later appends do not show through. Null means nothing was put
     * under the key since the last clear.
     */
    override fun findItem(searchKey: GlobalAddressItemKey): List<EmailAddressWithPhoto>? = items[searchKey]?.toList()

    /** False when the entry was already kept for the key. */
    override fun putItem(searchKey: GlobalAddressItemKey, item: EmailAddressWithPhoto): Boolean {
        // When two callers race on a new key, both get the same list: Kotlin's
        // ConcurrentMap.getOrPut keeps whichever list putIfAbsent stored.
        val list = items.getOrPut(searchKey) { mutableListOf() }
        // The list itself is not thread-safe. The duplicate check and the add therefore run under
        // its lock, and addresses are compared ignoring case.
        synchronized(list) {
            if (list.any { it.email.equals(item.email, ignoreCase = true) }) return false
            return list.add(item)
        }
    }

    override fun clear() = items.clear()
}
