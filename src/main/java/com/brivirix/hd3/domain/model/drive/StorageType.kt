/*
 * Lists the storage backends a link or file can belong to, plus None.
 */
package com.brivirix.hd3.domain.model.drive

enum class StorageType {
    Local,
    OneDrive,
    GoogleDrive,
    DirectCloud,
    GIGAPOD,
    RendaVanStorage,
    None,
}
