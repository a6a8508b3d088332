/*
 * Turns a configuration bundle into a readable multi-line log string, one bracketed entry per key
 * with its value and type. Password and certificate entries are hidden so secrets stay out of
 * logs.
 */
@file:JvmName("AppConfigStoreKt")

package com.brivirix.hd3.domain.restriction

import android.os.Bundle

fun Bundle?.toLogString(): String {
    // A null bundle gives an empty string, and so does an empty bundle.
    val bundle = this ?: return ""
    val sb = StringBuffer()
    if (!bundle.isEmpty) {
        for (key in bundle.keySet()) {
            sb.append(" - key:")
            sb.append(key)
            sb.append(" [")
            // The password key is matched case-insensitively and its value is masked.
            if ("UserPassword".equals(key, ignoreCase = true)) {
                sb.append("..omit..")
                sb.append("]\n")
                continue
            }
            // Any key starting with these certificate prefixes is masked as well.
            if (key != null && key.startsWith("AppLoginCertificate")
                || key != null && key.startsWith("UserSMIMESignCertificate")
                || key != null && key.startsWith("UserSMIMEEncryptCertificate")
            ) {
                sb.append("..omit..")
                sb.append("]\n")
                continue
            }
            try {
                val item = bundle.get(key)
                // A null value leaves empty brackets, for example " - key:X []".
                if (item != null) {
                    if (item is String) {
                        sb.append((item as String))
                        sb.append(", type : ").append("String")
                    } else if (item is Int) {
                        sb.append(item)
                        sb.append(", type : ").append("Integer")
                    } else if (item is Boolean) {
                        sb.append(item)
                        sb.append(", type : ").append("Boolean")
                    } else {
                        try {
                            sb.append(item.toString())
                            sb.append(", type : ").append(item.javaClass.name)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            sb.append("]\n")
        }
    }
    return sb.toString()
}
