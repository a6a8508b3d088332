/*
 * Declares an empty interface that gives its implementers no members to provide.
 */
package com.brivirix.hd3.domain.model.calendar

interface EventInterface {
}
