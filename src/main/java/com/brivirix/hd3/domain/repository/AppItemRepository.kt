/*
 * Declares one operation, run per account, that prepares that account's app items.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.AccountEntity

interface AppItemRepository {
    /**
     * Sets up the app items (launcher shortcuts) of the account once its folders are known.
     */
    fun initializeAppItems(account: AccountEntity)
}
