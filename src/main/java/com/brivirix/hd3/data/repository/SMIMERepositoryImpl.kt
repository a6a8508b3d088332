package com.brivirix.hd3.data.repository

import com.brivirix.hd3.domain.repository.SMIMERepository

/** The S/MIME repository DomainFactory hands out; SMIMERepository declares no member yet. */
class SMIMERepositoryImpl : SMIMERepository
