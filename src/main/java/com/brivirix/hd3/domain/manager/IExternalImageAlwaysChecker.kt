/*
 * Decides per sender email whether external images always show, synchronously or by suspend
 * lookup, with clearCache available.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.model.ExternalImage

interface IExternalImageAlwaysChecker {
    interface Callback {
        fun onExternalImage(status: ExternalImage)
    }

    fun isAlwaysShow(email: String?): Boolean

    suspend fun execute(email: String?): ExternalImage?

    fun clearCache()
}
