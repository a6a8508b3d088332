package com.brivirix.hd3.domain.model

import android.util.Patterns

/**
 * Parses a '^'-separated schema. With three parts the first is the account id and
 * the third holds "email,name"; otherwise the first part holds "email,name".
 */
class ExternalSendMailInfo(val schema: String) {
    var name: String? = null
    var email: String? = null
    var accountEmail: String? = null

    init {
        val data = schema.split("^")
        val nameAndEmail: String
        val accountId: String?
        if (data.size == 3) {
            nameAndEmail = data[2]
            accountId = data[0]
        } else {
            nameAndEmail = data[0]
            accountId = null
        }
        // The account id becomes the local part of a fixed domain.
        accountEmail = accountId?.let { "$it@company.example" }
        val index = nameAndEmail.indexOf(",")
        if (index <= 0) {
            name = null
            email = nameAndEmail
        } else {
            email = nameAndEmail.substring(0, index)
            name = nameAndEmail.substring(index + 1)
        }
    }

    override fun toString() = "name:$name,email:$email,account:$accountEmail"

    fun checkValid(): Boolean {
        val e = email ?: return false
        if (e.isEmpty()) {
            return false
        }
        // The whole string must match, not just part of it.
        val matcher = Patterns.EMAIL_ADDRESS.matcher(e)
        return matcher.matches()
    }
}
