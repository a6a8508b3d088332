/*
 * Holds one contact record with name, organization, business and picture data, plus lists of
 * phones, emails, addresses, dates, links, IM handles, relations, custom fields and notes. Besides
 * the primary constructor, a record can be built from a chat member argument.
 * mergeFromOtherContact folds another record into this one: non-null scalars overwrite, and list
 * entries are appended only when their key value is not already present. different and
 * checkChangedBodyAndPicture compare this record against an older copy, using private per-list
 * detectors that ignore entry order. checkChangedBodyAndPicture also records the note and picture
 * results as bits in contactFlags.
 */
package com.brivirix.hd3.domain.model.virtual

import android.text.TextUtils
import com.google.android.mail.common.base.Strings
import com.brivirix.hd3.domain.entity.ContactLoaded
import com.brivirix.hd3.domain.entity.ContactType
import com.brivirix.hd3.domain.entity.values.Address
import com.brivirix.hd3.domain.model.Label
import com.brivirix.hd3.domain.model.chat.ChatMemberArg
import com.brivirix.hd3.domain.model.contact.ContactField
import com.brivirix.hd3.domain.model.contact.PictureUrl
import com.brivirix.hd3.domain.utils.EmailAddress
import com.rework.foundation.model.organizationchart.OrganizationEmployee

/**
 * All fields are mutable and most are exposed as plain JVM fields. id defaults to -1, and
 * mailboxId, accountId and pictureSize default to 0. mergeFromOtherContact reads a 0 in mailboxId,
 * accountId or pictureSize as "no value" and keeps the current one. The fields marked transient
 * are left out of JVM serialization. mergeFromOtherContact resets localDeleteOnUpdate and
 * singleCommand to false.
 */
data class Contact(
    @JvmField
    var id: Long = -1,
    @JvmField
    var categories: String? = null,
    @JvmField
    var serverId: String? = null,
    @JvmField
    var name: ContactField.StructureName = ContactField.StructureName(),
    @JvmField
    var displayName: String? = null,
    @JvmField
    var displayNameAlt: String? = null,
    @JvmField
    var sortKey: String? = null,
    @JvmField
    var sortAltKey: String? = null,
    @JvmField
    var phoneList: MutableList<ContactField.PhoneNumber> = mutableListOf(),
    @JvmField
    var emailList: MutableList<ContactField.EmailAddress> = mutableListOf(),
    @JvmField
    var addresseList: MutableList<ContactField.ContactAddress> = mutableListOf(),
    @JvmField
    var eventDateList: MutableList<ContactField.EventDate> = mutableListOf(),

    @JvmField
    var organization: ContactField.Organization = ContactField.Organization(),
    @JvmField
    var webPageList: MutableList<ContactField.WebUrl> = mutableListOf(),
    @JvmField
    var imAddressList: MutableList<ContactField.ImAddress> = mutableListOf(),
    @JvmField
    var relationList: MutableList<ContactField.Relation> = mutableListOf(),
    @JvmField
    var business: ContactField.Business = ContactField.Business(),
    @JvmField
    var customList: MutableList<ContactField.Custom> = mutableListOf(),
    @JvmField
    var noteList: MutableList<ContactField.Note> = mutableListOf(),
    @JvmField
    var mailboxId: Long = 0,
    @JvmField
    var accountId: Long = 0,
    @JvmField
    var pictureUrl: PictureUrl? = null,
    @JvmField
    var pictureBytes: ByteArray? = null,
    @JvmField
    var pictureSize: Long = 0,
    @JvmField
    var fileAs: String? = null,
    @JvmField
    var contactFlags: Int = 0,
    @JvmField
    var photoDirty: Boolean = false,
    @JvmField
    var customRingtone: String? = null,
    @JvmField
    var mailboxName: String? = null,
    @JvmField
    var labels: MutableList<Label> = mutableListOf(),
    @JvmField
    var employee: OrganizationEmployee? = null,

    @JvmField
    var uid: String? = null,
    @JvmField
    var kind: String? = null,
    @JvmField
    var photoChanged: Boolean = false,
    @Transient
    var localDeleteOnUpdate: Boolean = false,
    @Transient
    var singleCommand: Boolean = false,
    @Transient
    var position: Int = 0,
    var contactType: ContactType = ContactType.Unknown,
    var favorites: Boolean = false,
    var activeStatus: Boolean = true,
    var loaded: ContactLoaded = ContactLoaded.Loaded,
    @Transient
    var recent: Boolean = false
) {

    // Builds an organization-user contact from a chat member. Fields the argument does not carry
    // keep the primary constructor's defaults.
    constructor(memberArg: ChatMemberArg) : this() {
        id = memberArg.id
        displayName = memberArg.displayName
        // The alternate display name gets the same text as displayName, so getStructuredName
        // returns the same value for any format.
        displayNameAlt = memberArg.displayName
        name = memberArg.name ?: ContactField.StructureName()
        pictureUrl = memberArg.photoUrl
        accountId = memberArg.accountKey
        // A null phone list leaves the default empty list in place. Emails and addresses are
        // copied unconditionally into new mutable lists.
        memberArg.phones?.also {
            phoneList = it.toMutableList()
        }
        emailList = memberArg.emails.toMutableList()
        // Only department and jobTitle come from the member. The remaining slots are filled with
        // -1 and empty strings.
        organization =
            ContactField.Organization(-1, "", "", memberArg.department, memberArg.jobTitle, "")
        contactType = ContactType.OrganizationUser
        employee = memberArg.employee
        addresseList = memberArg.address.toMutableList()
        activeStatus = true
    }

    // Returns the literal "empty" when no server id is set, so callers always get a non-null key.
    fun customerKey(): String {
        return serverId ?: "empty"
    }

    // Format 0 selects displayName, and every other value selects displayNameAlt. Either result
    // can be null.
    fun getStructuredName(format: Int = 0): String? {
        return if (format == 0) {
            displayName
        } else {
            displayNameAlt
        }
    }

    // Skips null or empty parts before joining with single spaces, so missing parts leave no
    // double spaces. For example, first "Ta", middle null and last "Ro" gives "Ta Ro". When every
    // part is empty, the result is "".
    fun getStructuredYomiName(): String {
        val yomiName = listOf(name.yomiFirstName, name.yomiMiddleName, name.yomiLastName)
            .filter { !it.isNullOrEmpty() }
            .joinToString(" ")
            .trim()
        return yomiName
    }

    // Compares this contact with orgContact and updates bits 4 and 2 of contactFlags in place,
    // leaving all other bits untouched. It returns true if either bit ends up set. For example,
    // flags 1 with changed notes and the same picture becomes 1 or 4 = 5, then 5 and not 2 = 5, so
    // it returns true.
    fun checkChangedBodyAndPicture(orgContact: Contact): Boolean {
        // bit 4: note body changed, bit 2: picture changed
        contactFlags = if (isNoteListChanged(orgContact.noteList, noteList)) {
            contactFlags or 4
        } else {
            contactFlags and 4.inv()
        }

        // contentEquals treats two null arrays as equal. So the picture counts as changed only
        // when the bytes differ or the pictureUrl objects are not equal.
        val isPhotoFlagsChanged = !pictureBytes.contentEquals(orgContact.pictureBytes) ||
                pictureUrl != orgContact.pictureUrl

        contactFlags = if (!isPhotoFlagsChanged) {
            contactFlags and 2.inv()
        } else {
            contactFlags or 2
        }

        return (contactFlags and 4 != 0) ||
                (contactFlags and 2 != 0)

    }

    // Null and empty strings count as the same value. For example, null against "" returns false,
    // and "a" against null returns true.
    fun isFieldChanged(dbValue: String?, value: String?): Boolean {
        return !TextUtils.equals(dbValue ?: "", value ?: "")
    }

    // Overlays other onto this contact in place. Each nullable scalar takes other's value when it
    // is non-null, and list fields gain entries whose key is not already present. contactFlags is
    // copied even if other's flags are 0. id, serverId, uid, kind, labels, contactType, favorites,
    // activeStatus and loaded are left as they are.
    fun mergeFromOtherContact(other: Contact, copyPhoto: Boolean = true) {
        contactFlags = other.contactFlags
        categories = other.categories ?: categories
        mailboxId = if (other.mailboxId != 0L) other.mailboxId else mailboxId
        accountId = if (other.accountId != 0L) other.accountId else accountId
        // Mutates the existing name object rather than replacing it, so any other holder of that
        // StructureName reference sees the change.
        name.apply {
            firstName = other.name.firstName ?: firstName
            middleName = other.name.middleName ?: middleName
            lastName = other.name.lastName ?: lastName
            nickName = other.name.nickName ?: nickName
            suffix = other.name.suffix ?: suffix
            title = other.name.title ?: title
            yomiFirstName = other.name.yomiFirstName ?: yomiFirstName
            yomiMiddleName = other.name.yomiMiddleName ?: yomiMiddleName
            yomiLastName = other.name.yomiLastName ?: yomiLastName
        }

        organization.apply {
            company = other.organization.company ?: company
            department = other.organization.department ?: department
            jobTitle = other.organization.jobTitle ?: jobTitle
            yomiCompany = other.organization.yomiCompany ?: yomiCompany
            officeLocation = other.organization.officeLocation ?: officeLocation
        }

        // Each helper checks against the list as it grows, so duplicates inside other's own list
        // are also collapsed to their first occurrence.
        addUniqueEventDate(other.eventDateList)
        addUniqueWebUrls(other.webPageList)
        addUniqueRelations(other.relationList)
        addUniquePhoneNumbers(other.phoneList)
        addUniqueEmails(other.emailList)
        addUniqueCustoms(other.customList)
        addUniqueNoteList(other.noteList)
        addUniqueImAddressList(other.imAddressList)
        addUniquePostalStructures(other.addresseList)

        business.apply {
            accountName = other.business.accountName ?: accountName
            customerId = other.business.customerId ?: customerId
            governmentId = other.business.governmentId ?: governmentId
        }

        // With copyPhoto false, all three picture fields keep their current values even when other
        // has a picture.
        if (copyPhoto) {
            pictureUrl = other.pictureUrl ?: pictureUrl
            // copyOf gives this contact its own array, so later changes to other's bytes do not
            // leak in.
            pictureBytes = other.pictureBytes?.copyOf() ?: pictureBytes
            pictureSize = if (other.pictureSize != 0L) other.pictureSize else pictureSize
        }

        fileAs = other.fileAs ?: fileAs
        displayName = other.displayName ?: displayName
        displayNameAlt = other.displayNameAlt ?: displayNameAlt
        customRingtone = other.customRingtone ?: customRingtone
        mailboxName = other.mailboxName ?: mailboxName
        employee = other.employee ?: employee

        // These transient flags are cleared after every merge, whatever either contact held.
        localDeleteOnUpdate = false
        singleCommand = false
    }

    // Two emails are treated as the same entry when their emailAddress values are equal. An added
    // email replaces emailList with a fresh copy, so a caller still holding the old list reference
    // will not see the addition.
    private fun addUniqueEmails(other: List<ContactField.EmailAddress>) {
        other.forEach { data ->
            val exist = emailList.any { it.emailAddress == data.emailAddress }
            if (!exist) {
                val mutablePhoneList = emailList.toMutableList().apply {
                    add(data)
                }

                emailList = mutablePhoneList
            }
        }
    }

    // Phone numbers are matched on the raw phoneNumber value, so "123" and "1 23" are treated as
    // different numbers. A match keeps the existing entry and its label.
    private fun addUniquePhoneNumbers(other: List<ContactField.PhoneNumber>) {
        other.forEach { data ->
            val exist = phoneList.any { it.phoneNumber == data.phoneNumber }
            if (!exist) {
                val mutablePhoneList = phoneList.toMutableList().apply {
                    add(data)
                }

                phoneList = mutablePhoneList
            }
        }
    }

    // An address is skipped only when all eight parts, including formatted, are equal. Label and
    // labelName are not part of this comparison.
    private fun addUniquePostalStructures(other: List<ContactField.ContactAddress>) {
        other.forEach { data ->
            val exist = addresseList.any {
                it.city == data.city &&
                    it.state == data.state &&
                    it.street == data.street &&
                    it.postalCode == data.postalCode &&
                    it.country == data.country &&
                    it.poBox == data.poBox &&
                    it.extended == data.extended &&
                    it.formatted == data.formatted
            }

            if (!exist) {
                val mutableList = addresseList.toMutableList().apply {
                    add(data)
                }

                addresseList = mutableList
            }
        }
    }

    // Relations are deduplicated on value alone. A second entry with the same value but a
    // different label is dropped.
    private fun addUniqueRelations(other: List<ContactField.Relation>) {
        other.forEach { data ->
            val exist = relationList.any {
                it.value == data.value
            }

            if (!exist) {
                val mutableList = relationList.toMutableList().apply {
                    add(data)
                }

                relationList = mutableList
            }
        }
    }

    // Links are deduplicated on the address string alone.
    private fun addUniqueWebUrls(other: List<ContactField.WebUrl>) {
        other.forEach { data ->
            val exist = webPageList.any {
                it.address == data.address
            }

            if (!exist) {
                val mutableList = webPageList.toMutableList().apply {
                    add(data)
                }

                webPageList = mutableList
            }
        }
    }

    // Event dates are deduplicated on dateTime alone, so two events with different labels on the
    // same date keep only the first.
    private fun addUniqueEventDate(other: List<ContactField.EventDate>) {
        other.forEach { data ->
            val exist = eventDateList.any {
                it.dateTime == data.dateTime
            }

            if (!exist) {
                val mutableList = eventDateList.toMutableList().apply {
                    add(data)
                }

                eventDateList = mutableList
            }
        }
    }

    // Custom fields are deduplicated on content, ignoring labelName.
    private fun addUniqueCustoms(other: List<ContactField.Custom>) {
        other.forEach { data ->
            val exist = customList.any {
                it.content == data.content
            }

            if (!exist) {
                val mutableList = customList.toMutableList().apply {
                    add(data)
                }

                customList = mutableList
            }
        }
    }

    // Notes are deduplicated on content, ignoring dirtyFlags.
    private fun addUniqueNoteList(other: List<ContactField.Note>) {
        other.forEach { data ->
            val exist = noteList.any {
                it.content == data.content
            }

            if (!exist) {
                val mutableList = noteList.toMutableList().apply {
                    add(data)
                }

                noteList = mutableList
            }
        }
    }

    // IM entries are deduplicated on address alone, ignoring protocol.
    private fun addUniqueImAddressList(other: List<ContactField.ImAddress>) {
        other.forEach { data ->
            val exist = imAddressList.any {
                it.address == data.address
            }
            if (!exist) {
                val mutablePhoneList = imAddressList.toMutableList().apply {
                    add(data)
                }

                imAddressList = mutablePhoneList
            }
        }
    }

    // The change detectors below share one pattern: a size difference means changed, and otherwise
    // the keyed entries are compared as sets. Sets ignore order and also ignore repeats. For
    // example, [A, A, B] against [A, B, B] has equal sizes and equal sets, so it reports no
    // change.
    private fun isPhoneListChanged(
        oldDataList: List<ContactField.PhoneNumber>,
        newDataList: List<ContactField.PhoneNumber>
    ): Boolean {
        if (oldDataList.size != newDataList.size) {
            return true
        } else {
            val oldDataMap = oldDataList.map { Triple(it.label, it.labelName ?: "", it.phoneNumber ?: "") }.toSet()
            val newDataMap = newDataList.map { Triple(it.label, it.labelName ?: "", it.phoneNumber ?: "") }.toSet()

            return oldDataMap != newDataMap
        }
    }

    private fun isMailListChanged(
        oldDataList: List<ContactField.EmailAddress>,
        newDataList: List<ContactField.EmailAddress>
    ): Boolean {
        if (oldDataList.size != newDataList.size) {
            return true
        } else {
            val oldDataTransformed = oldDataList.map {
                // The parsed display name is kept only when it differs from the bare address. So
                // an entry whose full form is just the address compares like one with no name.
                val name = EmailAddress.getEmailAddress(it.fullEmailAddress).name.takeIf { name -> name != it.emailAddress }
                listOf(it.label, it.labelName ?: "", name ?: "", it.emailAddress ?: "")
            }.toSet()
            val newDataTransformed = newDataList.map {
                val name = EmailAddress.getEmailAddress(it.fullEmailAddress).name.takeIf { name -> name != it.emailAddress }
                listOf(it.label, it.labelName ?: "", name ?: "", it.emailAddress ?: "")
            }.toSet()

            return oldDataTransformed != newDataTransformed
        }
    }

    private fun isIMListChanged(
        oldDataList: List<ContactField.ImAddress>,
        newDataList: List<ContactField.ImAddress>
    ): Boolean {
        if (oldDataList.size != newDataList.size) {
            return true
        } else {
            // labelName is defaulted to "" before being passed through orEmpty, so the orEmpty
            // call never changes the value here.
            val oldDataMap = oldDataList.map { ((it.label to orEmpty(it.labelName ?: "")) to ((it.address ?: "") to (it.protocol ?: ""))) }.toSet()
            val newDataMap = newDataList.map { ((it.label to orEmpty(it.labelName ?: "")) to ((it.address ?: "") to (it.protocol ?: ""))) }.toSet()

            return oldDataMap != newDataMap
        }
    }

    private fun isCustomListChanged(
        oldDataList: List<ContactField.Custom>,
        newDataList: List<ContactField.Custom>
    ): Boolean {
        if (oldDataList.size != newDataList.size) {
            return true
        } else {
            val oldDataMap = oldDataList.map { ((it.labelName ?: "") to (it.content ?: "")) }.toSet()
            val newDataMap = newDataList.map { ((it.labelName ?: "") to (it.content ?: "")) }.toSet()

            return oldDataMap != newDataMap
        }
    }

    private fun isNoteListChanged(
        oldDataList: List<ContactField.Note>,
        newDataList: List<ContactField.Note>
    ): Boolean {
        if (oldDataList.size != newDataList.size) {
            return true
        } else {
            // dirtyFlags is part of the key, so a note whose text is unchanged but whose flags
            // changed still counts as changed.
            val oldDataMap = oldDataList.map { ((it.content ?: "") to it.dirtyFlags) }.toSet()
            val newDataMap = newDataList.map { ((it.content ?: "") to it.dirtyFlags) }.toSet()

            return oldDataMap != newDataMap
        }
    }


    private fun isPersonalListChanged(
        oldDataList: List<ContactField.Relation>,
        newDataList: List<ContactField.Relation>
    ): Boolean {
        if (oldDataList.size != newDataList.size) {
            return true
        } else {
            val oldDataMap = oldDataList.map { Triple(it.label, it.labelName ?: "", it.value ?: "") }.toSet()
            val newDataMap = newDataList.map { Triple(it.label, it.labelName ?: "", it.value ?: "") }.toSet()

            return oldDataMap != newDataMap
        }
    }

    private fun isPostalListChanged(
        oldDataList: List<ContactField.ContactAddress>,
        newDataList: List<ContactField.ContactAddress>
    ): Boolean {
        if (oldDataList.size != newDataList.size) {
            return true
        } else {
            // Unlike the set-based checks, this sorts each address's field list by its string
            // form. Order is ignored, but repeated addresses still count. formatted is not among
            // the compared fields.
            val oldDataListTransformed = oldDataList.map { it.toList() }.sortedBy { it.toString() }
            val newDataListTransformed = newDataList.map { it.toList() }.sortedBy { it.toString() }

            return oldDataListTransformed != newDataListTransformed
        }
    }

    private fun isWebPageListChanged(
        oldDataList: List<ContactField.WebUrl>,
        newDataList: List<ContactField.WebUrl>
    ): Boolean {
        if (oldDataList.size != newDataList.size) {
            return true
        } else {
            val oldDataMap = oldDataList.map { Triple(it.label, it.labelName ?: "", it.address ?: "") }.toSet()
            val newDataMap = newDataList.map { Triple(it.label, it.labelName ?: "", it.address ?: "") }.toSet()

            return oldDataMap != newDataMap
        }
    }

    private fun isEventListChanged(
        oldDataList: List<ContactField.EventDate>,
        newDataList: List<ContactField.EventDate>
    ): Boolean {
        if (oldDataList.size != newDataList.size) {
            return true
        } else {
            val oldDataMap = oldDataList.map { Triple(it.label, it.labelName ?: "", it.dateTime ?: "") }.toSet()
            val newDataMap = newDataList.map { Triple(it.label, it.labelName ?: "", it.dateTime ?: "") }.toSet()

            return oldDataMap != newDataMap
        }
    }

    // Flattens an address into a fixed-order list with nulls replaced by "", so equal-looking
    // addresses produce equal lists. Only isPostalListChanged uses it.
    fun ContactField.ContactAddress.toList(): List<Any> {
        return listOf(
            this.label,
            this.labelName ?: "",
            this.street ?: "",
            this.city ?: "",
            this.state ?: "",
            this.poBox ?: "",
            this.postalCode ?: "",
            this.extended ?: "",
            this.country ?: ""
        )
    }

    // Unlike the other detectors, this check is order-sensitive. The same labels in a different
    // order count as a change.
    private fun isLabelListChanged(old: MutableList<Label>, list: MutableList<Label>): Boolean {
        if (old.size != list.size) {
            return true
        }

        for (i in old.indices) {
            if (old[i] != list[i]) {
                return true
            }
        }

        return false
    }

    // Returns true if any compared part differs from oldContact. Customer contacts are compared on
    // their labels list; every other contact type is compared on the categories string.
    fun different(oldContact: Contact): Boolean {
        val cd1 = if (contactType != ContactType.CustomerContact) {
            !Strings.equalString(categories, oldContact.categories)
        } else {
            isLabelListChanged(oldContact.labels, labels)
        }

        // nd1 and od1 are true when the parts are equal, which is why they are negated in the
        // result.
        val nd1 = Strings.equalString(name.title, oldContact.name.title) &&
                Strings.equalString(name.firstName, oldContact.name.firstName) &&
                Strings.equalString(name.middleName, oldContact.name.middleName) &&
                Strings.equalString(name.lastName, oldContact.name.lastName) &&
                Strings.equalString(name.suffix, oldContact.name.suffix) &&
                Strings.equalString(name.nickName, oldContact.name.nickName) &&
                Strings.equalString(name.yomiFirstName, oldContact.name.yomiFirstName) &&
                Strings.equalString(name.yomiMiddleName, oldContact.name.yomiMiddleName) &&
                Strings.equalString(name.yomiLastName, oldContact.name.yomiLastName)

        val od1 = Strings.equalString(
            organization.officeLocation,
            oldContact.organization.officeLocation
        ) &&
                Strings.equalString(organization.company, oldContact.organization.company) &&
                Strings.equalString(organization.yomiCompany, oldContact.organization.yomiCompany) &&
                Strings.equalString(
                    organization.department,
                    oldContact.organization.department
                ) &&
                Strings.equalString(organization.jobTitle, oldContact.organization.jobTitle) &&
                Strings.equalString(
                    organization.officeLocation,
                    oldContact.organization.officeLocation
                )

        // Entries with null or empty numbers are dropped from both sides first, so adding or
        // removing a blank phone row does not count as a change. Emails and notes are filtered the
        // same way.
        val ph1 = isPhoneListChanged(
            oldContact.phoneList.filter { !it.phoneNumber.isNullOrEmpty() },
            phoneList.filter { !it.phoneNumber.isNullOrEmpty() }
        )
        val em1 = isMailListChanged(
            oldContact.emailList.filter { !it.emailAddress.isNullOrEmpty() },
            emailList.filter { !it.emailAddress.isNullOrEmpty() }
        )
        // The remaining lists are compared unfiltered, so an extra empty entry changes their size
        // and reports a change.
        val ad1 = isPostalListChanged(oldContact.addresseList, addresseList)
        val we1 = isWebPageListChanged(oldContact.webPageList, webPageList)
        val ev1 = isEventListChanged(oldContact.eventDateList, eventDateList)
        val im1 = isIMListChanged(oldContact.imAddressList, imAddressList)
        val re1 = isPersonalListChanged(oldContact.relationList, relationList)

        val nn1 = isNoteListChanged(
            oldContact.noteList.filter { !it.content.isNullOrEmpty() },
            noteList.filter { !it.content.isNullOrEmpty() }
        )

        val nc1 = isCustomListChanged(oldContact.customList, customList)

        return cd1 || !nd1 || !od1
                || ph1 || em1 || ad1 || we1 || ev1 || im1 || re1 || nn1 || nc1
    }

    // True when either officeLocation or yomiCompany has non-empty text. Company, department and
    // jobTitle are not considered.
    val isHasExtraOrganizationInfo: Boolean
        get() {
            return listOf(organization.officeLocation, organization.yomiCompany).filterNot { it.isNullOrEmpty() }.isNotEmpty()
        }

    // Uses the first list entry rather than any marked-primary entry. It is null when the list is
    // empty or when that first entry's address is null.
    val primaryEmail: String?
        get() {
            return emailList.elementAtOrNull(0)?.emailAddress
        }

    fun hasEmails(): Boolean {
        return emailList.isNotEmpty()
    }

    // Used by isIMListChanged to turn null into "".
    fun orEmpty(value: String?): String {
        return value ?: ""
    }

    // Builds the Address from the first email's labelName and emailAddress, in that order. It
    // returns null only when the list is empty.
    fun toPrimaryEmail(): Address? {
        return emailList.elementAtOrNull(0)?.let { email -> Address(email.labelName, email.emailAddress) }
    }
}
