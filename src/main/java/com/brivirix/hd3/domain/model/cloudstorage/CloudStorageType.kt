/*
 * Lists the supported cloud storage kinds, each tied to an integer code.
 */
package com.brivirix.hd3.domain.model.cloudstorage

enum class CloudStorageType(val type: Int) {
    DIRECT_CLOUD(0),

    GIGAPOD(1)
}
