/*
 * Declares one suspending check whose nullable Boolean can report yes, no or no answer.
 */
package com.brivirix.hd3.domain.manager

interface NineCustomerPromotionManager {

    suspend fun isNinePurchase(): Boolean?
}
