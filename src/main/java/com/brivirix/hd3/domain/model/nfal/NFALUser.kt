/*
 * Holds a user's display name, optional image file and required email.
 */
package com.brivirix.hd3.domain.model.nfal

import com.brivirix.hd3.domain.platform.cypher.file.IFile

data class NFALUser(
    val displayName: String?,
    val imageFile: IFile?,
    val email: String
)
