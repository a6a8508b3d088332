/*
 * Phone number categories, each carrying a string equal to its constant name.
 */
package com.brivirix.hd3.domain.model

enum class PhoneNumberType(val value: String) {
    Home("Home"),
    Work("Work"),
    Mobile("Mobile"),
    HomeFax("HomeFax"),
    WorkFax("WorkFax"),
    OtherFax("OtherFax"),
    Pager("Pager"),
    WorkMobile("WorkMobile"),
    WorkPager("WorkPager"),
    Main("Main"),
    GoogleVoice("GoogleVoice"),
    Other("Other"),
    Mms("Mms"),
    Radio("Radio"),
    Car("Car"),
    HomeMobile("HomeMobile"),
    Assistant("Assistant"),
    CompanyMain("CompanyMain");

    /**
     * Output comes from value, so renaming a constant leaves the printed text unchanged.
     */
    override fun toString(): String {
        return value
    }
}
