package com.brivirix.nfm

/**
 * Defines the set of API endpoints for a given server deployment.
 *
 * @property apiUrl Main application API.
 * @property chatApiUrl Chat REST API.
 * @property chatWebsocketApiUrl Chat WebSocket API.
 * @property contactApiUrl CRM contacts API.
 * @property migrationServerUrl Data migration API.
 */
internal data class ApiServer(
    val apiUrl: ServerUrl,
    val chatApiUrl: ServerUrl,
    val chatWebsocketApiUrl: ServerUrl,
    val contactApiUrl: ServerUrl,
    val companyLogApiUrl: ServerUrl,
    val rendaVanOAuthUrl: ServerUrl,
    val officeMaiApiUrl: ServerUrl,
    val rendaVanAiUrl: ServerUrl,
    val rendaVanStorageUrl: ServerUrl,
    val migrationServerUrl: ServerUrl
)
