/*
 * Serializable wrapper that answers every List call by delegating to its wrapped orders.
 */
package com.brivirix.hd3.domain.model.virtual

import kotlinx.serialization.Serializable

@Serializable
data class FavoriteOrders(
    val orders: List<FavoriteOrder>
) : List<FavoriteOrder> by orders
