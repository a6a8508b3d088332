/*
 * Builds a Drive web viewer URL for a file from its id.
 */
package com.brivirix.hd3.api.gsuite.extension

import com.google.api.services.drive.model.File

fun File.makeWebLink(): String {
    return "https://drive.google.com/file/d/$id/view?usp=drive_link"
}
