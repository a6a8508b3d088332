/*
 * Two-valued enum telling Add apart from Change; no other values exist.
 */
package com.brivirix.hd3.domain.model

enum class SyncType {
    Add, Change
}
