/*
 * Defines three fixed choices: Move, DoNotMove and DontShowAgain.
 */
package com.brivirix.hd3.domain.model

public enum class MoveToApplicationAction {
    Move,
    DoNotMove,
    DontShowAgain,
}
