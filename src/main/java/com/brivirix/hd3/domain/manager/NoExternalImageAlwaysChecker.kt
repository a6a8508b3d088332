/*
 * IExternalImageAlwaysChecker singleton that answers ExternalImage.NoShow and false for any email,
 * null included, and holds no state, so clearCache has nothing to clear.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.model.ExternalImage

object NoExternalImageAlwaysChecker : IExternalImageAlwaysChecker {

    override suspend fun execute(email: String?): ExternalImage {
        return ExternalImage.NoShow
    }

    override fun clearCache() {
        // do nothing.
    }

    override fun isAlwaysShow(email: String?): Boolean {
        return false
    }
}
