/*
 * Wraps one Android Uri as the result of a download.
 */
package com.brivirix.hd3.domain.model.cloudstorage.gigapod

import android.net.Uri

data class GigapodDownloadFileResponse(val uri: Uri)
