/*
 * Shared default for the summary and extraction ranges when the provision JSON omits them.
 */
package com.brivirix.hd3.domain.model.nfal

const val DEFAULT_AI_RANGE = 3;
