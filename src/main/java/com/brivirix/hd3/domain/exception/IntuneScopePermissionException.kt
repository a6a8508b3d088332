/*
 * Unchecked wrapper exposing the wrapped throwable as field and cause.
 */
package com.brivirix.hd3.domain.exception

class IntuneScopePermissionException(val e: Throwable) : RuntimeException(e) {
}
