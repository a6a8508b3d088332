package com.brivirix.hd3.domain.model

/**
 * type: 0GooglePlay 1Rubus 2WorkPlay 3Desktop
 */
data class MSALConfig(val type: MSALType, val clientId: String, val redirectUrl: String)
