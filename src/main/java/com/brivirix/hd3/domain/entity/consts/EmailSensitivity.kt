package com.brivirix.hd3.domain.entity.consts

/**
 * Plain levels 0 to 3, not bits. 0 is normal sensitivity.
 */
object EmailSensitivity {
    /**
     * Normal sensitivity
     */
    const val SENSITIVITY_NORMAL: Int = 0 // None

    /**
     * Personal sensitivity
     */
    const val SENSITIVITY_PERSONAL: Int = 1

    /**
     * Private sensitivity
     */
    const val SENSITIVITY_PRIVATE: Int = 2

    /**
     * Confidential sensitivity
     */
    const val SENSITIVITY_CONFIDENTIAL: Int = 3
}
