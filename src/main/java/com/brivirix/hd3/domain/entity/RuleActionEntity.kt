/*
 * Sealed marker type for rule actions, so its direct implementations must sit in this same module
 * and package.
 */
package com.brivirix.hd3.domain.entity

sealed interface RuleActionEntity
