/*
 * Payment methods mapped to string codes; Android ("aos") is the only one.
 */
package com.brivirix.hd3.domain.model

enum class PaymentMethod(val value: String) {
    Android("aos")
}
