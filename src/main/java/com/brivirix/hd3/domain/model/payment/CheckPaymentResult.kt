/*
 * Holds the outcome of a payment check and round-trips it through a JSON string: toJson writes
 * both enums as ordinals, and create rebuilds the object by indexing those ordinals back into the
 * enum values.
 */
package com.brivirix.hd3.domain.model.payment

import org.json.JSONObject

data class CheckPaymentResult(
    val result: Boolean,
    var type: PaymentType,
    val status: PaymentStatus,
    val nextBillDate: String? = null,
    val productName: String? = null,
    val workspaceName: String? = null,
    val email: String? = null
) {

    fun toJson(): String {
        return JSONObject().apply {
            put("result", result)
            put("type", type.ordinal)
            put("product_name", productName)
            put("status", status.ordinal)
            put("next_bill_date", nextBillDate)
            put("workspace_name", workspaceName)
            put("email", email)
        }.toString()
    }

    companion object {
        fun create(jsonStr: String?): CheckPaymentResult? {
            return jsonStr?.let {
                val jo = JSONObject(it)
                val result = jo.optBoolean("result")
                // A missing key yields ordinal 0, the first constant, and an ordinal outside the
                // enum's range throws.
                val type = PaymentType.values()[jo.optInt("type")]
                // Absent keys, including ones dropped because toJson put a null, come back as
                // empty strings rather than null.
                val productName = jo.optString("product_name")
                val status = PaymentStatus.values()[jo.optInt("status")]
                val nextBillDate = jo.optString("next_bill_date")
                val workspaceName = jo.optString("workspace_name")
                val email = jo.optString("email")
                CheckPaymentResult(result, type, status, nextBillDate, productName, workspaceName, email)
            }
        }
    }
}
