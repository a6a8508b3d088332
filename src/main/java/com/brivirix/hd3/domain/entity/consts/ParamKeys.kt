/*
 * Defines -1 as the shared sentinel meaning no valid id.
 */
package com.brivirix.hd3.domain.entity.consts

const val NO_ID: Long = -1
