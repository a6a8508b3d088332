/*
 * Decides, for each sender email, whether external images are always shown. A sender who is an
 * organization member or a customer contact gets AlwaysShow, and anyone else gets NoShow. execute
 * does the lookups and stores each outcome in the cache. isAlwaysShow only reads that cache and
 * never starts a lookup, so it answers false until execute has recently run for that address.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.model.ExternalImage
import io.github.kezhenxu94.cache.lite.impl.ExpirableCache
import io.github.kezhenxu94.cache.lite.impl.LRUCache
import io.github.kezhenxu94.cache.lite.impl.PerpetualCache
import java.util.concurrent.TimeUnit

class ExternalImageAlwaysChecker(
    domainFactory: DomainFactory
) : IExternalImageAlwaysChecker {
    private val nfalManager by lazy {
        domainFactory.nFALManager
    }

    private val organizationRepository by lazy {
        domainFactory.organizationRepository
    }

    // results are kept for two minutes
    private val caches = LRUCache<String, ExternalImage>(
        ExpirableCache(PerpetualCache<String, ExternalImage>(), TimeUnit.MINUTES.toMillis(2))
    )

    override fun clearCache() {
        caches.clear()
    }

    override fun isAlwaysShow(email: String?): Boolean {
        if (email.isNullOrEmpty()) {
            return false
        }

        return caches.get(email) == ExternalImage.AlwaysShow
    }

    override suspend fun execute(email: String?): ExternalImage {
        if (email.isNullOrEmpty()) {
            return ExternalImage.NoShow
        }

        var result: ExternalImage? = caches.get(email)

        if (result == null) {
            // A member match skips the customer lookup entirely.
            var member = organizationRepository.getMember(email)

            if (member != null) {
                result = ExternalImage.AlwaysShow
            } else {
                val customerContactManager = nfalManager.createCustomerContactManager()
                // If the customer lookup throws, result stays null, so nothing is cached and
                // NoShow is returned. The next call for the same email therefore repeats the
                // lookup.
                try {
                    val customer = customerContactManager.getUserByEmail(email)
                    result = if (customer.isNotEmpty()) {
                        ExternalImage.AlwaysShow
                    } else {
                        ExternalImage.NoShow
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (result != null) {
                caches.set(email, result)
            }
        }

        return result ?: ExternalImage.NoShow
    }
}
