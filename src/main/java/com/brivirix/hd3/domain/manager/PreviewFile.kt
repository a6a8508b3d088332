/*
 * Bundles an optional file and an optional URI with a required Size; the URI defaults to null.
 */
package com.brivirix.hd3.domain.manager

import android.net.Uri
import android.util.Size

import com.brivirix.hd3.domain.platform.cypher.file.IFile

data class PreviewFile(val file: IFile?, val uri: Uri? = null, val size: Size)
