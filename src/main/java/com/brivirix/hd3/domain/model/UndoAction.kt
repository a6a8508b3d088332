/*
 * Defines an undo step as a suspending invoke operator, so callers run it like a function.
 */
package com.brivirix.hd3.domain.model

interface UndoAction {
    suspend operator fun invoke()
}
