/*
 * Reports whether any email in the list matches; an empty list gives false.
 */
package com.brivirix.hd3.domain.model.contact

fun List<ContactField.EmailAddress>.match(query: String): Boolean {
    return this.any {
        it.match(query)
    }
}
