/*
 * Bundles one page of Person results with optional sync and next-page tokens.
 */
package com.brivirix.hd3.api.gsuite.model

import com.google.api.services.people.v1.model.Person

data class PeopleListResults(
        val items: List<Person>,
        val syncKey: String?,
        val nextToken: String?
)
