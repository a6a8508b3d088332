/*
 * Enumerates task flags, with None standing for no flag set.
 */
package com.brivirix.hd3.domain.entity.consts

// Flags
enum class TaskFlags {
    None, DeleteOnlyRecurrence
}
