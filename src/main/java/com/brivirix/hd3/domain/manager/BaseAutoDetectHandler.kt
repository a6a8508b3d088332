/*
 * Single-method contract mapping an email address to a nullable AutoDetectResult.
 */
package com.brivirix.hd3.domain.manager

interface BaseAutoDetectHandler {
    fun autoDetect(email: String): AutoDetectResult?
}
