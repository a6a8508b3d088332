/*
 * Holds a primary AppFabAction plus further actions, empty by default.
 */
package com.brivirix.hd3.domain.model

data class FabMenu(val fabPrimary: AppFabAction, val fabList: List<AppFabAction> = listOf())
