/*
 * Describes one detected mail host: name, login form, socket security, auth and port.
 */
package com.brivirix.hd3.domain.model.nfal

data class NFALAutoDetectHostAuth(
    val hostName: String,
    val userName: NFALAutoDetectUserName?,
    val socketType: NFALAutoDetectSocketType,
    val authType: NFALAutoDetectAuthType,
    val port: Int,
)
