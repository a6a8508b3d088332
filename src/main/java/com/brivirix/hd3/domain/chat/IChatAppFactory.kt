/*
 * Produces a ChatAppManager for the NFMVendor the caller supplies.
 */
package com.brivirix.hd3.domain.chat

import com.brivirix.nfm.NFMVendor

interface IChatAppFactory {
    fun create(vendor: NFMVendor): ChatAppManager
}
