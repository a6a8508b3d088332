/*
 * Outcome codes for customer-contact operations: Success, or failure values for connection
 * problems and for actions on contacts, categories, photos and favorites.
 */
package com.brivirix.hd3.domain.model.contact

enum class CustomerContactError {
    Success,
    ErrorServiceConnected,
    ErrorNetworkConnected,
    ErrorDeletedContact,
    ErrorRecoverContact,
    ErrorUpdateContact,
    ErrorCreateContact,
    ErrorCreateCategory,
    ErrorUpdateCategory,
    ErrorUpdateCategoryColor,
    ErrorDeleteCategory,
    ErrorExistCategory,
    ErrorUpdatePhoto,
    ErrorSetFavorite,
    ErrorRemoveFavorite,
    ErrorAddToCustomerContact,
    ErrorEditPartialCustomerContact,
}
