/*
 * Converts an organization chart photo into the contact domain's PictureUrl through one extension
 * function.
 */
package com.brivirix.hd3.domain.extension

import com.brivirix.hd3.domain.model.contact.PictureSource
import com.brivirix.hd3.domain.model.contact.PictureUrl
import com.rework.foundation.model.organizationchart.OrganizationPhoto

/**
 * Organization chart photos are always tagged PictureSource.Organization.
 */
fun OrganizationPhoto.toPictureUrl(): PictureUrl {
    // url and photoKey are passed on as they are, with no checks or defaults.
    return PictureUrl(url = this.url, photoKey = this.photoKey, source = PictureSource.Organization)
}
