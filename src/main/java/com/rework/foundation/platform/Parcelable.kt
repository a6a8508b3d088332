package com.rework.foundation.platform

import java.util.UUID

/** Marks a type that may be handed between components (as a whole value). */
interface Parcelable

/** Marks a [Parcelable] class whose primary-constructor properties are what it carries. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class Parcelize

/** Marks a property of a [Parcelize] class that is derived, not carried. */
@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.SOURCE)
annotation class IgnoredOnParcel

/** A new random (version 4) UUID as a string. */
fun randomUUID(): String = UUID.randomUUID().toString()
