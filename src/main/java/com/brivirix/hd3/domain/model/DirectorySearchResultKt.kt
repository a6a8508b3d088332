/*
 * Converts EmailAddressWithPhoto values into search contacts and wraps a list of them as a
 * successful result.
 */
@file:JvmName("DirectorySearchResultKt")

package com.brivirix.hd3.domain.model

/**
 * A null photoUri stays null.
 */
fun EmailAddressWithPhoto.toDirectorySearchContact(): DirectorySearchContact {
    return DirectorySearchContact(
        name = name,
        email = email,
        photoUri = photoUri?.toString()
    )
}

fun List<EmailAddressWithPhoto>.toDirectorySearchResult(): DirectorySearchResult {
    return DirectorySearchResult.success(map { it.toDirectorySearchContact() })
}
