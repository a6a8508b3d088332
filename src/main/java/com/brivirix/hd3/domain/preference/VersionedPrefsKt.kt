/*
 * Holds the version that VersionedPrefs stores and compares to decide on upgrades.
 */
package com.brivirix.hd3.domain.preference

const val currentVersionNumber = 4
