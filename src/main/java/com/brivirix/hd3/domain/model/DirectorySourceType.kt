package com.brivirix.hd3.domain.model

/**
 * A directory source type.
 */
enum class DirectorySourceType(val value: String) {
    // Unspecified.
    Unspecified("DIRECTORY_SOURCE_TYPE_UNSPECIFIED"),

    // Cloud Directory Contacts.
    DomainContact("DIRECTORY_SOURCE_TYPE_DOMAIN_CONTACT"),

    // Cloud Directory Profiles.
    DomainProfile("DIRECTORY_SOURCE_TYPE_DOMAIN_PROFILE");

}
