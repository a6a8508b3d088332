/*
 * A named sentinel whose only behaviour is printing: Symbol("DONE") prints as <DONE>.
 */
package com.brivirix.hd3.domain.flow

/**
 * A unique marker value that flow operators put where no real value can stand (done, null);
 * compared by identity.
 */
class Symbol(@JvmField val symbol: String) {
    override fun toString(): String = "<$symbol>"
}
