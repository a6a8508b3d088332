/*
 * Three stages a sync or load-more step can be in.
 */
package com.brivirix.hd3.domain.model.virtual

enum class SyncStateStatus {
    Loading, Error, Complete
}
