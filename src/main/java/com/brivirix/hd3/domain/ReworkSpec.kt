package com.brivirix.hd3.domain

/**
 * Marks a value or default that a product build may set differently; value says what it sets.
 */
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
@Retention(AnnotationRetention.SOURCE)
annotation class ReworkSpec(val value: String)
