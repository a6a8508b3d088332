/*
 * Customer-contact navigation ids; isShowIcon returns false only for MyFavorites and Trash.
 */
package com.brivirix.hd3.domain.model.contact

enum class CustomerContactNavigationId {
    Customers,
    MyFavorites,
    Trash,

    Category,

    Search,

    ;

    fun isShowIcon(): Boolean {
        return this != MyFavorites && this != Trash
    }
}
