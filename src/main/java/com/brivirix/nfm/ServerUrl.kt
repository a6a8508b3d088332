package com.brivirix.nfm

/**
 * Holds the development and production URL variants for a single server endpoint.
 *
 * @property devUrl The development environment URL.
 * @property prodUrl The production environment URL.
 */
internal data class ServerUrl(
    val devUrl: String,
    val prodUrl: String
)
