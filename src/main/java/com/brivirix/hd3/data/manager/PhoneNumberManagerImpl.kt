package com.brivirix.hd3.data.manager

import android.telephony.PhoneNumberUtils
import com.brivirix.hd3.domain.manager.PhoneNumberManager

/** Phone numbers reduced to their dialable digits, as Android's PhoneNumberUtils does it. */
class PhoneNumberManagerImpl : PhoneNumberManager {
    override fun normalizeNumber(phoneNumber: String): String = PhoneNumberUtils.normalizeNumber(phoneNumber)
}
