/*
 * Output encoding for inline images: PNG or JPEG.
 */
package com.brivirix.hd3.domain.model

enum class ImageFormat {
    Png,
    Jpg,
    ;
}
