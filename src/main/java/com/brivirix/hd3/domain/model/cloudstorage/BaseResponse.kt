/*
 * Result wrapper: Success holds optional data, while Error holds data and an optional message.
 */
package com.brivirix.hd3.domain.model.cloudstorage

sealed class BaseResponse<out T> {
    data class Success<out T>(val data: T? = null) : BaseResponse<T>()
    data class Error<out T>(val data: T, val msg: String?) : BaseResponse<T>()
}
