/*
 * Converts a local contact entity, with an optional body element and optional Google contact
 * groups, into a People API Person, and reconciles Persons field by field. toPerson maps each
 * contact field list through a private create helper that returns null for empty input, drops the
 * nulls, and leaves the Person field null when nothing remains. diffMerge and merge then combine
 * two or three Persons list by list, using equalsData and the generic diffMerge. These helpers
 * compare items through dataOf, which clears metadata, so only content decides equality.
 */
package com.brivirix.hd3.api.gsuite.job.delegate

import com.google.api.client.json.GenericJson
import com.google.api.services.people.v1.model.Address
import com.google.api.services.people.v1.model.Biography
import com.google.api.services.people.v1.model.Birthday
import com.google.api.services.people.v1.model.ContactGroupMembership
import com.google.api.services.people.v1.model.Date
import com.google.api.services.people.v1.model.EmailAddress
import com.google.api.services.people.v1.model.Event
import com.google.api.services.people.v1.model.ExternalId
import com.google.api.services.people.v1.model.FileAs
import com.google.api.services.people.v1.model.ImClient
import com.google.api.services.people.v1.model.Membership
import com.google.api.services.people.v1.model.Name
import com.google.api.services.people.v1.model.Nickname
import com.google.api.services.people.v1.model.Organization
import com.google.api.services.people.v1.model.Person
import com.google.api.services.people.v1.model.PhoneNumber
import com.google.api.services.people.v1.model.Relation
import com.google.api.services.people.v1.model.Url
import com.google.api.services.people.v1.model.UserDefined
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.BodyElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.TypeElement
import com.brivirix.hd3.api.base.protocol.namespace.Contacts.WebPageElement
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.ContactEntity
import com.brivirix.hd3.domain.model.ExternalIdType
import com.brivirix.hd3.domain.model.GoogleContactGroup
import com.brivirix.hd3.domain.model.contact.ContactField
import com.brivirix.hd3.domain.model.contact.DataContactField
import com.brivirix.hd3.domain.repository.CategoryRepository
import com.brivirix.hd3.domain.utils.DateTimeUtils

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * Each call to toPerson builds a new Person, and the merge methods change and return the Person
 * passed to them.
 */
class ContactToPersonConverter(
    val categoryRepository: CategoryRepository,
    val account: AccountEntity
) {
    /**
     * Birthday-labelled event dates go to birthdays and all other labels go to events, so no date
     * lands in both lists; a Name is always set, even when every name part is null.
     */
    fun toPerson(
        contact: ContactEntity,
        contactGroup: List<GoogleContactGroup>?,
        body: BodyElement?
    ): Person {
        val person = Person()

        // Biography.
        if (body != null) {
            val biography = Biography().apply {
                // Any body type other than HTML is sent as plain text.
                contentType = if (body.mType.enumValue() == TypeElement.HTML.enumValue()) {
                    "TEXT_HTML"
                } else {
                    "TEXT_PLAIN"
                }
                value = body.mData.value()
            }
            person.biographies = arrayListOf(biography)
        } else {
            // Without a body the biography list is explicitly cleared rather than left as it was.
            person.biographies = null
        }

        // Relation.
        person.relations = contact.relations
            .map { createRelation(it) }
            .filterNotNull()
            .run { if (isEmpty()) null else this }

        // External ID.
        val externalIds = ArrayList<ExternalId>()
        // External IDs are read only when the business block has data, and each of the three is
        // added only when its value is non-null, giving zero to three entries.
        if (contact.business.hasData()) {
            createExternalId(
                contact.business.accountName,
                ExternalIdType.Account
            )?.also {
                externalIds.add(it)
            }
            createExternalId(
                contact.business.customerId,
                ExternalIdType.Customer
            )?.also {
                externalIds.add(it)
            }
            createExternalId(
                contact.business.governmentId,
                ExternalIdType.Government
            )?.also {
                externalIds.add(it)
            }
        }
        // An empty list becomes null so the field is left out of the Person.
        person.externalIds = if (externalIds.isEmpty()) null else externalIds


        // Events.
        person.events = contact.eventDates
            .filter { it.label != DataContactField.EventDateType.BirthDay }
            .map { createEvent(it) }
            .filterNotNull()
            .run { if (isEmpty()) null else this }

        // Name.
        contact.name.let { name ->
            val googleName = Name()
            // Each part is copied only when non-null, so missing parts stay absent rather than
            // being set to null values.
            name.lastName?.also { googleName.familyName = it }
            name.firstName?.also { googleName.givenName = it }
            name.middleName?.also { googleName.middleName = it }
            name.yomiFirstName?.also { googleName.phoneticGivenName = it }
            name.yomiMiddleName?.also { googleName.phoneticMiddleName = it }
            name.yomiLastName?.also { googleName.phoneticFamilyName = it }
            name.suffix?.also { googleName.honorificSuffix = it }
            name.title?.also { googleName.honorificPrefix = it }
            person.names = arrayListOf(googleName)
        }

        // FileAs.
        person.fileAses = contact.fileAs?.let {
            // A FileAs is created only when the contact has one, as a single-element list.
            FileAs().also { fileAs ->
                fileAs.value = it
            }.run { arrayListOf(this) }
        }

        // Email Address.
        person.emailAddresses = contact.emails
            .map { createEmailAddress(it) }
            .filterNotNull()
            .run { if (isEmpty()) null else this }

        // IM.
        person.imClients = contact.immAddress
            .map { createImClient(it) }
            .filterNotNull()
            .run { if (isEmpty()) null else this }

        // Nick Name
        person.nicknames = contact.name.nickName?.let { nickName ->
            Nickname().also {
                // A nickname comes from the contact's name block and is sent as a one-element
                // list.
                it.value = nickName
            }.run { arrayListOf(this) }
        }

        // Phone number.
        person.phoneNumbers = contact.phones
            .map { createPhoneNumber(it) }
            .filterNotNull()
            .run { if (isEmpty()) null else this }


        // Custom.
        person.userDefined = contact.customs
            .map { createCustom(it) }
            .filterNotNull()
            .run { if (isEmpty()) null else this }

        // Organization.
        if (contact.organization.hasData()) {
            // The organization is set only when the contact's organization has data; otherwise the
            // field stays as Person() created it.
            val organization = Organization().apply {
                contact.organization.let {
                    it.department?.also {
                        department = it
                    }
                    it.jobTitle?.also {
                        title = it
                    }
                    it.officeLocation?.also {
                        location = it
                    }
                    it.company?.also {
                        name = it
                    }
                    it.yomiCompany?.also {
                        phoneticName = it
                    }
                }
            }
            person.organizations = arrayListOf(organization)
        }

        // Birthdays.
        person.birthdays = contact.eventDates
            .filter { it.label == DataContactField.EventDateType.BirthDay }
            .map { createBirthday(it) }
            .filterNotNull()
            .run { if (isEmpty()) null else this }

        // Addresses.
        person.addresses = contact.addresses
            .map {
                // createAddress returns null when city, country, postal code, state and street are
                // all null, and such addresses are dropped by filterNotNull.
                val type = it.toType()
                createAddress(
                    type,
                    it.city,
                    it.country,
                    it.postalCode,
                    it.state,
                    it.street,
                    it.extended,
                    it.poBox
                )
            }
            .filterNotNull()
            .run { if (isEmpty()) null else this }

        person.urls = contact.urls
            .map {
                val address = it.address
                // URLs with a null or empty address are dropped; a blank but non-empty address is
                // kept.
                if (!address.isNullOrEmpty()) {
                    val type = it.toType()
                    Url().apply {
                        this.type = type
                        this.value = it.address
                    }
                } else {
                    null
                }
            }
            .filterNotNull()
            .run { if (isEmpty()) null else this }

        person.memberships = createMemberShips(contactGroup)
        return person
    }

    /**
     * Builds one membership per group from its resource name; a null or empty list gives null so
     * that memberships is left unset.
     */
    private fun createMemberShips(categories: List<GoogleContactGroup>?): List<Membership>? {
        if (categories.isNullOrEmpty()) return null
        val memberships = ArrayList<Membership>()
        // categories is non-null here because the check above returned on null.
        for (category in categories!!) {
            val membership = Membership()
            val groupMemberShip = ContactGroupMembership()
            groupMemberShip.contactGroupResourceName = category.resourceName
            membership.contactGroupMembership = groupMemberShip
            memberships.add(membership)
        }
        return memberships
    }

    /**
     * Wraps the element's value in a single Url with no type; a null element gives null.
     */
    private fun createWebPage(element: WebPageElement?): List<Url>? {
        if (element != null) {
            val url = Url()
            url.value = element.value()
            return arrayListOf(url)
        }
        return null
    }

    private fun createAddress(
        type: String?,
        city: String?,
        country: String?,
        postalCode: String?,
        state: String?,
        street: String?,
        extended: String?,
        poBox: String?
    ): Address? {
        // Only these five fields decide whether an address exists: an address holding just
        // extended or poBox data is dropped.
        if (city == null && country == null && postalCode == null &&
            state == null && street == null) {
            return null
        }
        val address = Address().apply {
            // type is copied even when null, while the other fields are copied only when present.
            this.type = type
            city?.also {
                this.city = it
            }
            country?.also {
                this.country = it
            }
            postalCode?.also {
                this.postalCode = it
            }
            state?.also {
                this.region = it
            }
            street?.also {
                this.streetAddress = it
            }
            extended?.also {
                this.extendedAddress = it
            }
            poBox?.also {
                this.poBox = it
            }
        }
        return address
    }

    /**
     * Uses hasData as the guard and passes dateTime straight to convertToDate.
     */
    private fun createBirthday(element: ContactField.EventDate): Birthday? {
        if (!element.hasData()) {
            return null
        }
        return Birthday().also {
            it.date = convertToDate(element.dateTime)
        }
    }

    /**
     * Here the guard is a null or empty dateTime, not hasData, so convertToDate always gets a
     * non-null string.
     */
    private fun createEvent(element: ContactField.EventDate): Event? {
        if (element.dateTime.isNullOrEmpty()) {
            return null
        }
        return Event().also {
            it.type = element.toType()
            it.date = convertToDate(element.dateTime)
        }
    }

    /**
     * Accepts either a yearless "--MM-DD" string or a full date-time string that DateTimeUtils
     * parses to epoch milliseconds.
     */
    private fun convertToDate(element: String?): Date {
        // "--MM-DD" carries no year.
        if (element != null && element.startsWith("--")) {
            val date = Date()
            // Fixed offsets assume two-digit month and day: "--07-15" gives month 7, day 15 and no
            // year.
            date.month = element.substring(2, 4).toInt()
            date.day = element.substring(5, 7).toInt()
            return date
        }
        // A null argument that reaches here fails at the non-null assertion with a
        // NullPointerException.
        val time = DateTimeUtils.parseEmailDateTimeToMillis(element!!)

        val cal = GregorianCalendar(TimeZone.getTimeZone("GMT"))
        cal.setTimeInMillis(time)
        // Times at or after noon GMT move to the next day: 2020-03-14 15:00 GMT gives 2020-03-15,
        // and 1999-12-31 13:00 GMT rolls over to 2000-01-01 through the calendar.
        if (cal.get(Calendar.HOUR_OF_DAY) >= 12) {
            cal.add(Calendar.DAY_OF_MONTH, 1)
        }
        val date = Date()
        date.year = cal.get(Calendar.YEAR)
        // Calendar months count from zero, so one is added for the People API month.
        date.month = cal.get(Calendar.MONTH) + 1
        date.day = cal.get(Calendar.DAY_OF_MONTH)
        return date
    }

    /**
     * Returns null when the element has no data, so the number is dropped from the list.
     */
    private fun createPhoneNumber(element: ContactField.PhoneNumber): PhoneNumber? {
        if (!element.hasData()) {
            return null
        }
        return PhoneNumber().also {
            it.type = element.toType()
            it.value = element.phoneNumber
        }
    }

    private fun createCustom(element: ContactField.Custom): UserDefined? {
        if (!element.hasData()) {
            return null
        }
        return UserDefined().also {
            // A null or blank label falls back to the key "Custom".
            if (!element.labelName.isNullOrBlank()) {
                it.key = element.labelName
            } else {
                it.key = "Custom"
            }
            it.value = element.content
        }
    }

    private fun createImClient(element: ContactField.ImAddress): ImClient? {
        if (!element.hasData()) {
            return null
        }
        return ImClient().also {
            it.type = element.toType()
            it.username = element.address
            it.protocol = element.protocol
        }
    }

    /**
     * The full address string is parsed and only its first address is used; its personal part
     * becomes the display name.
     */
    private fun createEmailAddress(element: ContactField.EmailAddress): EmailAddress? {
        if (!element.hasData()) {
            return null
        }
        return EmailAddress().also {
            // If parsing yields no address, the return leaves createEmailAddress itself with null,
            // which the inline also allows, and the half-built EmailAddress is discarded.
            val address = com.brivirix.hd3.domain.utils.mime.mail.Address
                .parse(element.fullEmailAddress).firstOrNull() ?: return null
            it.type = element.toType()
            it.displayName = address.personal
            it.value = address.address
        }
    }

    /**
     * Returns null only for a null value; an empty string still produces an ExternalId, and the
     * type is the enum's toString text.
     */
    private fun createExternalId(
        element: String?,
        type: ExternalIdType
    ): ExternalId? {
        if (element != null) {
            return ExternalId().apply {
                this.type = type.toString()
                this.value = element
            }
        }
        return null
    }

    /**
     * Returns null when the relation has no data; otherwise its type and value become the related
     * person.
     */
    private fun createRelation(element: ContactField.Relation): Relation? {
        if (!element.hasData()) {
            return null
        }
        return Relation().also {
            it.type = element.toType()
            it.person = element.value
        }
    }

    /**
     * Carries over the old etag and, for the eleven lists below, reuses old items whose data
     * matches; names, biographies, birthdays, fileAses and userDefined are left as newPerson has
     * them.
     */
    fun diffMerge(oldPerson: Person, newPerson: Person): Person {
        newPerson.etag = oldPerson.etag
        newPerson.addresses = diffMerge(oldPerson.addresses, newPerson.addresses)
        newPerson.organizations = diffMerge(oldPerson.organizations, newPerson.organizations)
        newPerson.phoneNumbers = diffMerge(oldPerson.phoneNumbers, newPerson.phoneNumbers)
        newPerson.nicknames = diffMerge(oldPerson.nicknames, newPerson.nicknames)
        newPerson.events = diffMerge(oldPerson.events, newPerson.events)
        newPerson.externalIds = diffMerge(oldPerson.externalIds, newPerson.externalIds)
        newPerson.relations = diffMerge(oldPerson.relations, newPerson.relations)
        newPerson.urls = diffMerge(oldPerson.urls, newPerson.urls)
        newPerson.memberships = diffMerge(oldPerson.memberships, newPerson.memberships)
        newPerson.imClients = diffMerge(oldPerson.imClients, newPerson.imClients)
        newPerson.emailAddresses = diffMerge(oldPerson.emailAddresses, newPerson.emailAddresses)
        return newPerson
    }

    /**
     * For the same eleven lists, the server's list replaces the merged one only when the server
     * changed it relative to originalPerson. For example, with original phones [A], server [A, B]
     * and merged [C], the result is [A, B]; if the server still had [A], [C] would stay.
     */
    fun merge(mergedPerson: Person, originalPerson: Person, serverPerson: Person): Person {
        // The server's etag is always taken, whatever lists are kept.
        mergedPerson.etag = serverPerson.etag
        if (!equalsData(originalPerson.addresses, serverPerson.addresses)) {
            mergedPerson.addresses = serverPerson.addresses
        }
        if (!equalsData(originalPerson.organizations, serverPerson.organizations)) {
            mergedPerson.organizations = serverPerson.organizations
        }
        if (!equalsData(originalPerson.phoneNumbers, serverPerson.phoneNumbers)) {
            mergedPerson.phoneNumbers = serverPerson.phoneNumbers
        }
        if (!equalsData(originalPerson.nicknames, serverPerson.nicknames)) {
            mergedPerson.nicknames = serverPerson.nicknames
        }
        if (!equalsData(originalPerson.events, serverPerson.events)) {
            mergedPerson.events = serverPerson.events
        }
        if (!equalsData(originalPerson.externalIds, serverPerson.externalIds)) {
            mergedPerson.externalIds = serverPerson.externalIds
        }
        if (!equalsData(originalPerson.relations, serverPerson.relations)) {
            mergedPerson.relations = serverPerson.relations
        }
        if (!equalsData(originalPerson.urls, serverPerson.urls)) {
            mergedPerson.urls = serverPerson.urls
        }
        if (!equalsData(originalPerson.memberships, serverPerson.memberships)) {
            mergedPerson.memberships = serverPerson.memberships
        }
        if (!equalsData(originalPerson.imClients, serverPerson.imClients)) {
            mergedPerson.imClients = serverPerson.imClients
        }
        if (!equalsData(originalPerson.emailAddresses, serverPerson.emailAddresses)) {
            mergedPerson.emailAddresses = serverPerson.emailAddresses
        }
        return mergedPerson
    }

    /**
     * The new items, each replaced by the old item holding the same data, so that the server keeps
     * the metadata of what did not change.
     */
    private fun <T : GenericJson> diffMerge(oldItems: List<T>?, newItems: List<T>?): List<T>? {
        // With no old items there is nothing to reuse, and a null new list stays null.
        if (oldItems.isNullOrEmpty() || newItems == null) {
            return newItems
        }
        // For example, with old [A with metadata m, B] and new [A, C], the result is [A with m,
        // C]; two equal new items both map to the same old item.
        return newItems.map { item -> oldItems.firstOrNull { dataOf(it) == dataOf(item) } ?: item }
    }

    /**
     * Whether both lists hold the same data in any order, metadata left aside; null equals empty.
     */
    private fun <T : GenericJson> equalsData(items: List<T>?, others: List<T>?): Boolean {
        val data = items.orEmpty().map { dataOf(it) }
        val otherData = others.orEmpty().map { dataOf(it) }
        // The size check alongside containsAll in both directions keeps [A] from equalling [A, A].
        return data.size == otherData.size && data.containsAll(otherData) && otherData.containsAll(data)
    }

    /**
     * Clones before clearing metadata, so the caller's item keeps its own metadata while the copy
     * is compared.
     */
    private fun dataOf(item: GenericJson): GenericJson = item.clone().also { it.set("metadata", null) }
}
