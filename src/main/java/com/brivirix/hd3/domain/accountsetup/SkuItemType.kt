/*
 * Gives each item kind an itemName; only Trial's matches its constant name.
 */
package com.brivirix.hd3.domain.accountsetup

enum class SkuItemType(val itemName: String) {
    Trial("Trial"),

    MembershipDev("rework.subs.annual.renewal.test"),

    Membership("rework.subs.annual.renewal"),

    MembershipPromo("rework.subs.annual.renewal.upgrade");
}
