/*
 * Pairs a list of extended customer-contact categories with a CustomerContactError status.
 */
package com.brivirix.hd3.domain.model.contact

import com.rework.foundation.model.customercontact.CustomerContactExtendCategory

data class CustomerContactCategoryData (
    val items: List<CustomerContactExtendCategory>,
    val status: CustomerContactError,
)
