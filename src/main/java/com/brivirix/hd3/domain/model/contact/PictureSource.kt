/*
 * Tags where a contact picture came from; Unknown is the default.
 */
package com.brivirix.hd3.domain.model.contact

enum class PictureSource {
    Unknown,
    Organization,
    Customer;
}
