package com.brivirix.hd3.domain.repository

/**
 * Handed out by DomainFactory; no caller uses a member of it yet.
 */
interface SMIMERepository
