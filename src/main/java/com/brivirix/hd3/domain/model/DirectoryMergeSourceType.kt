package com.brivirix.hd3.domain.model

/**
 *  The type of a merge source.
 */
enum class DirectoryMergeSourceType(val value: String) {
    // Not specified.
    Unspecified("DIRECTORY_MERGE_SOURCE_TYPE_UNSPECIFIED"),

    // Contacts.
    Contact("DIRECTORY_MERGE_SOURCE_TYPE_CONTACT");
}
