/*
 * Holds store product details as plain values; every field has a default, so an instance can be
 * built from whichever details exist.
 */
package com.brivirix.hd3.domain.model.payment

data class GooglePayment(
        val sku: String? = null,
        val price: String? = null,
        val description: String? = null,
        val freeTrialPeriod: String? = null,
        val title: String? = null,
        val priceCurrencyCode: String? = null,
        val introductoryPrice: String? = null,
        val introductoryPriceCycles: Int = 0,
        val introductoryPriceAmountMicros: Long = 0,
        val introductoryPricePeriod: String? = null)
