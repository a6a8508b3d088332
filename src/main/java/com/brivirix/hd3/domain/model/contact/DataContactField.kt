/*
 * Defines the string keys and typed labels for contact data: column names for generic data slots,
 * virtual MIME identifiers that say which kind of field a row holds, and one enum per field kind
 * for its sub-type labels. Each label enum's companion implements CreateType and offers two
 * lookups: by position in the enum and by a case-insensitive label string. Empty or null input
 * resolves to Custom rather than null. Note body formats are decoded separately, by integer code
 * or by name.
 */
package com.brivirix.hd3.domain.model.contact

interface DataContactField {

    /**
     * Maps each generic slot to its column name through dbField; the fifteen names are the
     * lowercase constant names.
     */
    enum class DataField(val dbField: String) {
        Data1("data1"),
        Data2("data2"),
        Data3("data3"),
        Data4("data4"),
        Data5("data5"),
        Data6("data6"),
        Data7("data7"),
        Data8("data8"),
        Data9("data9"),
        Data10("data10"),
        Data11("data11"),
        Data12("data12"),
        Data13("data13"),
        Data14("data14"),
        Data15("data15"),
    }

    /**
     * Names the kind of data a contact field holds; each value string carries the "virtual_"
     * prefix, so "virtual_eventDate" identifies Date.
     */
    enum class MimeType(val value: String) {
        Phone("virtual_phone"),
        Email("virtual_email"),
        Name("virtual_name"),
        Organization("virtual_organization"),
        ImAddress("virtual_imAddress"),
        Date("virtual_eventDate"),
        Relation("virtual_relation"),
        Address("virtual_address"),
        Business("virtual_business"),
        Web("virtual_web"),
        Custom("virtual_custom"),
        Note("virtual_note");

        companion object {
            /**
             * Matches value exactly and case-sensitively; null, empty or unknown strings give
             * null, so callers must handle the missing case.
             */
            fun of(value: String?): MimeType? {
                if (value.isNullOrEmpty()) return null
                return entries.find { it.value == value }
            }

            /**
             * Lists all twelve entries in declaration order, the same contents as entries,
             * returned as a fresh List.
             */
            fun allMimeTypes(): List<MimeType> = listOf(
                Phone,
                Email,
                Name,
                Organization,
                ImAddress,
                Date,
                Relation,
                Address,
                Business,
                Web,
                Custom,
                Note
            )

            /**
             * A fixed subset of three kinds: Phone, Email and Organization.
             */
            fun peopleMimeTypes(): List<MimeType> = listOf(
                Phone,
                Email,
                Organization
            )
        }
    }

    /**
     * Shared decoding contract: of resolves a positional index, ofType resolves a label, and
     * ofCustomerContactType defaults to ofType unless an enum narrows it.
     */
    interface CreateType<T> {
        fun of(value: String?): T
        fun ofType(value: String?): T
        fun ofCustomerContactType(value: String?): T {
            return ofType(value)
        }
    }

    enum class PhoneType(val type: String) {
        Mobile("Mobile"),
        Home("Home"),
        Home2("HomeMobile"),
        HomeFax("HomeFax"),
        Work("Work"),
        Work2("WorkMobile"),
        WorkFax("WorkFax"),
        Pager("Pager"),
        Company("Company"),
        Car("Car"),
        Radio("Radio"),
        Mms("Mms"),
        Assistant("Assistant"),
        Other("Other"),
        Callback("Callback"),
        Main("Main"),
        OtherFax("OtherFax"),
        WorkPager("WorkPager"),
        WorkMobile("WorkMobile"),
        GoogleVoice("GoogleVoice"),
        Custom("");

        companion object : CreateType<PhoneType> {
            /**
             * Treats value as an ordinal, so "0" gives Mobile and "8" gives Pager; non-numeric
             * text throws NumberFormatException and an index outside 0..20 throws
             * IndexOutOfBoundsException.
             */
            override fun of(value: String?): PhoneType {
                if (value.isNullOrEmpty()) return Custom
                val index = value.toInt()
                return entries[index]
            }

            /**
             * Keeps only Mobile, Work, Home, HomeFax, Pager and Other; every other type, such as
             * Car or an unknown label, collapses to Custom.
             */
            override fun ofCustomerContactType(value: String?): PhoneType {
                return when(val t = ofType(value)) {
                    Mobile, Work, Home, HomeFax, Pager, Other -> t
                    else -> Custom
                }
            }

            @JvmStatic
            override fun ofType(value: String?): PhoneType {
                if (value.isNullOrEmpty()) return Custom
                // Case-insensitive first match: "WorkMobile" is the label of both Work2 and
                // WorkMobile, so find returns Work2, the earlier entry.
                return entries.find {
                    it.type.equals(value, true)
                } ?: Custom
            }
        }
    }

    enum class EmailType(val type: String) {
        Email1("home"),
        Email2("work"),
        Email3("other"),
        Custom("");

        companion object : CreateType<EmailType> {
            /**
             * Index lookup over four entries: "1" gives Email2 and "3" gives Custom; other numbers
             * throw.
             */
            override fun of(value: String?): EmailType {
                if (value.isNullOrEmpty()) return Custom
                val index = value.toInt()
                return entries[index]
            }

            @JvmStatic
            override fun ofType(value: String?): EmailType {
                if (value.isNullOrEmpty()) return Custom
                // Matches "home", "work" or "other" ignoring case, so "WORK" gives Email2;
                // anything else becomes Custom.
                return entries.find {
                    it.type.equals(value, true)
                } ?: Custom
            }

        }
    }

    enum class ImAddressType(val type: String) {
        ImAddress1("home"),
        ImAddress2("work"),
        ImAddress3("other"),
        Custom("");

        companion object : CreateType<ImAddressType> {
            /**
             * Same index rule as the other enums: "0" to "3" map to ImAddress1 through Custom.
             */
            override fun of(value: String?): ImAddressType {
                if (value.isNullOrEmpty()) return Custom
                val index = value.toInt()
                return entries[index]
            }

            @JvmStatic
            override fun ofType(value: String?): ImAddressType {
                if (value.isNullOrEmpty()) return Custom
                return entries.find {
                    it.type.equals(value, true)
                } ?: Custom
            }

        }
    }

    enum class EventDateType(val type: String) {
        BirthDay("BirthDay"),
        Anniversary("Anniversary"),
        Other("Other"),
        Custom("");

        companion object : CreateType<EventDateType> {
            /**
             * "0" gives BirthDay and "3" gives Custom; labels are matched only by ofType.
             */
            override fun of(value: String?): EventDateType {
                if (value.isNullOrEmpty()) return Custom
                val index = value.toInt()
                return entries[index]
            }

            @JvmStatic
            override fun ofType(value: String?): EventDateType {
                if (value.isNullOrEmpty()) return Custom
                return entries.find {
                    it.type.equals(value, true)
                } ?: Custom
            }
        }
    }

    enum class AddressType(val type: String) {
        Home("home"),
        Work("work"),
        Other("other"),
        Custom("");

        companion object : CreateType<AddressType> {
            @JvmStatic
            override fun of(value: String?): AddressType {
                if (value.isNullOrEmpty()) return Custom
                val index = value.toInt()
                return entries[index]
            }

            @JvmStatic
            override fun ofType(value: String?): AddressType {
                if (value.isNullOrEmpty()) return Custom
                return entries.find {
                    it.type.equals(value, true)
                } ?: Custom
            }
        }
    }

    enum class WebUrlType(val type:String) {
        HomePage("homePage"),
        LinkedIn("LinkedIn"),
        Blog("Blog"),
        Profile("Profile"),
        Home("Home"),
        Work("Work"),
        Ftp("Ftp"),
        WebSite("Website"),
        Facebook("Facebook"),
        Github("Github"),
        Skype("Skype"),
        Twitter("Twitter"),
        WhatsApp("WhatsApp"),
        Instagram("Instagram"),
        Other("Other"),
        Custom("");

        companion object : CreateType<WebUrlType> {
            @JvmStatic
            override fun of(value: String?): WebUrlType {
                if (value.isNullOrEmpty()) return Custom
                val index = value.toInt()
                return WebUrlType.entries[index]
            }

            @JvmStatic
            override fun ofType(value: String?): WebUrlType {
                if (value.isNullOrEmpty()) return Custom
                // Case-insensitive, so "homepage" still resolves to HomePage despite its
                // camel-case label "homePage".
                return WebUrlType.entries.find {
                    it.type.equals(value, true)
                } ?: Custom
            }

            @JvmStatic
            override fun ofCustomerContactType(value: String?): WebUrlType {
                return when(val t = ofType(value)) {
                    WebSite, LinkedIn, Facebook, Github, Skype, Twitter, WhatsApp, Instagram, Other -> t
                    else -> Custom
                }
            }
        }
    }

    enum class RelationType(val type: String) {
        Manager("Manager"),
        Assistant("Assistant"),
        Spouse("Spouse"),
        Mother("Mother"),
        Father("Father"),
        Parent("Parent"),
        Brother("Brother"),
        Sister("Sister"),
        Friend("Friend"),
        Relative("Relative"),
        ReferredBy("ReferredBy"),
        Partner("Partner"),
        /**
         * The label is "Child", not the constant name, so ofType("Children") falls back to Custom.
         */
        Children("Child"),
        DomesticPartner("DomesticPartner"),
        Custom("");

        companion object : CreateType<RelationType> {
            override fun of(value: String?): RelationType {
                if (value.isNullOrEmpty()) return Custom
                val index = value.toInt()
                return entries[index]
            }

            @JvmStatic
            override fun ofType(value: String?): RelationType {
                if (value.isNullOrEmpty()) return Custom
                return entries.find {
                    it.type.equals(value, true)
                } ?: Custom
            }
        }
    }

    /**
     * Pairs each body format with an integer code and a lowercase name; both lookups fall back to
     * Text.
     */
    enum class NoteBodyType(val value: Int, val typeName: String) {
        Text(1, "text"),
        Html(2, "html");

        companion object {
            /**
             * Unknown codes such as 0 or 3 give Text rather than failing.
             */
            fun of(value: Int): NoteBodyType {
                return entries.find { it.value == value }
                    ?: Text
            }

            /**
             * Case-sensitive name match: "html" gives Html, but "HTML", an empty string or null
             * gives Text.
             */
            fun of(value: String?): NoteBodyType {
                if (value == null) return Text
                return entries.find { it.typeName == value }
                    ?: Text
            }
        }
    }

    /**
     * Has a single entry, so every resolved note type is Custom.
     */
    enum class NoteType {
        Custom;

        companion object {
            /**
             * Null or empty input gives Custom, and "0" gives Custom by index; any other number,
             * or non-numeric text, throws.
             */
            fun of(value: String?): NoteType {
                if (value.isNullOrEmpty()) return Custom
                return entries[value.toInt()]
            }
        }
    }
}
