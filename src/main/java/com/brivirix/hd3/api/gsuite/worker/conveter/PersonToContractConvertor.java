/*
 * Turns a People API Person into a ContactEntity obtained from the contacts repository, and trims
 * or empties each Person list once it has been converted. Only data that was not mapped stays on
 * the Person. toEntity walks the sections in a fixed order. For each item it maps the type string
 * through the matching ofType lookup, and keeps the raw string as a custom label only when the
 * lookup yields Custom. Dates are written by two toDateString overloads, one for structured Date
 * values and one for yyyy/MM/dd text, and the small getDefault helpers pick the first element of a
 * list. Callers must treat the Person as changed after the call.
 */
package com.brivirix.hd3.api.gsuite.worker.conveter;

import android.text.TextUtils;

import com.google.api.client.util.Lists;
import com.google.api.services.people.v1.model.Biography;
import com.google.api.services.people.v1.model.Birthday;
import com.google.api.services.people.v1.model.Date;
import com.google.api.services.people.v1.model.EmailAddress;
import com.google.api.services.people.v1.model.Event;
import com.google.api.services.people.v1.model.ExternalId;
import com.google.api.services.people.v1.model.ImClient;
import com.google.api.services.people.v1.model.Name;
import com.google.api.services.people.v1.model.Nickname;
import com.google.api.services.people.v1.model.Organization;
import com.google.api.services.people.v1.model.Person;
import com.google.api.services.people.v1.model.PhoneNumber;
import com.google.api.services.people.v1.model.Photo;
import com.google.api.services.people.v1.model.Relation;
import com.google.api.services.people.v1.model.Url;
import com.google.api.services.people.v1.model.UserDefined;
import com.brivirix.hd3.domain.entity.ContactEntity;
import com.brivirix.hd3.domain.model.ExternalIdType;
import com.brivirix.hd3.domain.model.contact.ContactField;
import com.brivirix.hd3.domain.model.contact.DataContactField;
import com.brivirix.hd3.domain.repository.ContactsRepository;
import com.brivirix.hd3.domain.utils.DateTimeUtils;
import com.brivirix.hd3.domain.utils.mime.mail.Address;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public class PersonToContractConvertor {
    /**
     * Shared by every instance. Its time zone is set to GMT right before each parse in
     * toDateString(String), so parsing does not depend on the device's default zone.
     */
    private static final SimpleDateFormat GMAIL_DATE_FORMATTER = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    /**
     * Supplies the empty ContactEntity that toEntity fills in.
     */
    private final ContactsRepository contactsRepository;

    public PersonToContractConvertor(ContactsRepository contactsRepository) {
        this.contactsRepository = contactsRepository;
    }

    /**
     * Builds the entity section by section and changes person as it goes: converted lists are
     * replaced with empty lists, or have the used items removed, so a later dump of person shows
     * only what was not mapped. A section whose list is null is left alone on both sides.
     */
    public ContactEntity toEntity(Person person) {
        ContactEntity contactData = contactsRepository.createEmptyContact();
        List<ContactField.WebUrl> urls = Lists.newArrayList();
        List<ContactField.ContactAddress> addresses = Lists.newArrayList();
        List<ContactField.EmailAddress> emailAddresses = Lists.newArrayList();
        List<ContactField.PhoneNumber> phones = Lists.newArrayList();
        List<ContactField.ImAddress> imAddresses = Lists.newArrayList();
        List<ContactField.Custom> customs = Lists.newArrayList();
        List<ContactField.Relation> relations = Lists.newArrayList();
        List<ContactField.EventDate> eventDates = Lists.newArrayList();
        // The lists are attached before they are filled, so the adds below go straight into the
        // entity, and a contact with no phones still gets an empty list rather than null.
        contactData.setUrls(urls);
        contactData.setAddresses(addresses);
        contactData.setPhones(phones);
        contactData.setImmAddress(imAddresses);
        contactData.setEmails(emailAddresses);
        contactData.setRelations(relations);
        contactData.setEventDates(eventDates);
        contactData.setCustoms(customs);

        // Biography
        if (person.getBiographies() != null) {
            // Biographies are not converted here, only cleared, so the entity never carries them
            // and the Person loses them.
            person.setBiographies(Lists.newArrayList());
        }

        // UrlType -> WebUrls.
        List<Url> webUrls = person.getUrls();
        // Only a null check here, unlike emails or phones; an empty list is replaced by another
        // empty list, which changes nothing.
        if (webUrls != null) {
            for (Url u : webUrls) {
                String typeString = u.getType();
                DataContactField.WebUrlType type = DataContactField.WebUrlType.ofType(typeString);
                // Known types keep an empty custom label. When ofType returns Custom, the raw
                // server string becomes the label, so a type such as "portfolio" is kept word for
                // word.
                String customTypeString = "";
                if (type == DataContactField.WebUrlType.Custom) {
                    customTypeString = typeString;
                }
                ContactField.WebUrl webUrl = new ContactField.WebUrl(-1, type, customTypeString, u.getValue());
                urls.add(webUrl);
            }
            person.setUrls(Collections.emptyList());
        }

        // Relation -> Relations
        List<Relation> gmailRelations = person.getRelations();
        if (gmailRelations != null) {
            for (Relation gmailRelation : gmailRelations) {
                String typeString = gmailRelation.getType();
                DataContactField.RelationType type = DataContactField.RelationType.ofType(typeString);
                String customTypeString = "";
                if (type == DataContactField.RelationType.Custom) {
                    customTypeString = typeString;
                }
                // The relation target is the string from Relation.getPerson, with the same Custom
                // label rule as URLs.
                ContactField.Relation relation = new ContactField.Relation(-1, type, customTypeString, gmailRelation.getPerson());
                relations.add(relation);
            }
            person.setRelations(Collections.emptyList());
        }

        // ExternalId -> Business
        List<ExternalId> externalIds = person.getExternalIds();
        if (externalIds != null) {
            // Matches are collected here and removed after the loop, because removing from the
            // list while iterating over it would break the iteration.
            List<ExternalId> removeItems = Lists.newArrayList();

            String account = null;
            String customerId = null;
            String governmentId = null;
            // Only the first matching id of each kind is taken, so a second Account id stays in
            // the Person's list.
            for (ExternalId id : externalIds) {
                if (account == null && ExternalIdType.foundType(id.getType(), ExternalIdType.Account)) {
                    account = id.getValue();
                    removeItems.add(id);
                }

                if (customerId == null && ExternalIdType.foundType(id.getType(), ExternalIdType.Customer)) {
                    customerId = id.getValue();
                    removeItems.add(id);
                }

                if (governmentId == null && ExternalIdType.foundType(id.getType(), ExternalIdType.Government)) {
                    governmentId = id.getValue();
                    removeItems.add(id);
                }
            }

            if (!removeItems.isEmpty()) {
                // Removal is in place on the Person's own list, so unmatched external ids remain
                // on the Person.
                externalIds.removeAll(removeItems);
            }

            // Set whenever the list exists, even when no id matched; in that case all three values
            // are null.
            contactData.setBusiness(new ContactField.Business(-1, account, customerId, governmentId));
        }

        List<Event> gmailEvents = person.getEvents();
        if (gmailEvents != null) {
            for (Event event : gmailEvents) {
                String typeString = event.getType();
                DataContactField.EventDateType type = DataContactField.EventDateType.ofType(typeString);
                String customTypeString = "";
                if (type == DataContactField.EventDateType.Custom) {
                    customTypeString = typeString;
                }
                // Event dates use the structured-date formatter, so an event with no year becomes
                // a --MM-dd value.
                ContactField.EventDate eventDate = new ContactField.EventDate(-1, type, customTypeString, toDateString(event.getDate()));
                eventDates.add(eventDate);
            }
            person.setEvents(Collections.emptyList());
        }

        // Select default Name.
        List<Name> gmailNames = person.getNames();
        // Only the first name entry is used, and names are not removed from the Person.
        Name name = getDefaultName(gmailNames);
        if (name != null) {
            List<Nickname> gmailNickNames = person.getNicknames();
            Nickname nick = getDefaultNickName(gmailNickNames);
            // The nickname is read only when a name exists, because it goes into the structured
            // name.
            String nick2 = null;
            if (nick != null) {
                nick2 = nick.getValue();
            }

            contactData.setName(
                    new ContactField.StructureName(
                            -1,
                            name.getGivenName(),
                            name.getMiddleName(),
                            name.getFamilyName(),
                            name.getPhoneticGivenName(),
                            name.getPhoneticMiddleName(),
                            name.getPhoneticFamilyName(),
                            nick2,
                            name.getHonorificSuffix(),
                            name.getHonorificPrefix()
                    ));
            contactData.setDisplayName(name.getDisplayName());
            if (nick != null) {
                // gmailNickNames cannot be null here, since getDefaultNickName returns null for a
                // null list. Only the nickname that was used is dropped.
                gmailNickNames.remove(nick);
                person.setNicknames(gmailNickNames);
            }
        }

        // Emails.
        List<EmailAddress> gmailEmailAddresses = person.getEmailAddresses();
        if (gmailEmailAddresses != null && !gmailEmailAddresses.isEmpty()) {
            for (EmailAddress gmailEmail : gmailEmailAddresses) {
                String typeString = gmailEmail.getType();
                DataContactField.EmailType type = DataContactField.EmailType.ofType(typeString);
                String customTypeString = "";
                if (type == DataContactField.EmailType.Custom) {
                    customTypeString = typeString;
                }

                // The Address wraps the value and display name. Its address part and its full
                // toString form become the two email strings.
                final Address convertedAddress = new Address(gmailEmail.getValue(), gmailEmail.getDisplayName());
                ContactField.EmailAddress googleEmail = new ContactField.EmailAddress(
                        -1,
                        type, customTypeString,
                        convertedAddress.getAddress(),
                        convertedAddress.toString());
                emailAddresses.add(googleEmail);
            }
            person.setEmailAddresses(Collections.emptyList());
        }

        // IM
        List<ImClient> imClients = person.getImClients();
        if (imClients != null && !imClients.isEmpty()) {
            for (ImClient client : imClients) {
                String typeString = client.getType();
                DataContactField.ImAddressType type = DataContactField.ImAddressType.ofType(typeString);
                String customTypeString = "";
                if (type == DataContactField.ImAddressType.Custom) {
                    customTypeString = typeString;
                }
                // Username and protocol are copied as given, alongside the mapped type.
                imAddresses.add(new ContactField.ImAddress(-1, type, customTypeString, client.getUsername(), client.getProtocol()));
            }
            person.setImClients(Collections.emptyList());
        }

        // UserDefined -> Custom Fields
        List<UserDefined> defineds = person.getUserDefined();
        if (defineds != null && !defineds.isEmpty()) {
            for (UserDefined ud : defineds) {
                // Custom fields keep key and value with no type mapping.
                ContactField.Custom custom = new ContactField.Custom(-1, ud.getKey(), ud.getValue());
                customs.add(custom);
            }
            person.setUserDefined(Collections.emptyList());
        }

        // Profile Picture Url.
        String imageUrl = null;
        // getPhoto skips photos flagged as default, so a Person with only default photos gives a
        // null picture URL. Photos are not removed from the Person.
        Photo photo = getPhoto(person.getPhotos());
        if (photo != null && !TextUtils.isEmpty(photo.getUrl())) {
            imageUrl = photo.getUrl();
        }
        contactData.setPictureUrl(imageUrl);

        // Phone Numbers
        List<PhoneNumber> gmailPhoneNumbers = person.getPhoneNumbers();
        if (gmailPhoneNumbers != null && !gmailPhoneNumbers.isEmpty()) {
            for (PhoneNumber gmailPhone : gmailPhoneNumbers) {
                String typeString = gmailPhone.getType();
                DataContactField.PhoneType type = DataContactField.PhoneType.ofType(typeString);
                String customTypeString = "";
                if (type == DataContactField.PhoneType.Custom) {
                    customTypeString = typeString;
                }

                ContactField.PhoneNumber phone = new ContactField.PhoneNumber(-1, type, customTypeString, gmailPhone.getValue());
                phones.add(phone);
            }
            person.setPhoneNumbers(Collections.emptyList());
        }

        // Organization
        List<Organization> gmailOrganizations = person.getOrganizations();
        // Only the first organization is mapped. It is then removed from the Person's list, and
        // any others stay.
        Organization company = getDefaultOrganization(gmailOrganizations);
        if (company != null) {
            contactData.setOrganization(
                    new ContactField.Organization(
                            -1, company.getName(),
                            company.getPhoneticName(),
                            company.getDepartment(),
                            company.getTitle(),
                            company.getLocation()));
            gmailOrganizations.remove(company);
        }

        // Birthdays
        final List<Birthday> gmailBirthdays = person.getBirthdays();
        if (gmailBirthdays != null) {
            // A structured date takes priority over free text. Text must parse as yyyy/MM/dd;
            // otherwise toDateString(String) returns null and that birthday is dropped.
            for (Birthday birthday : gmailBirthdays) {
                final DataContactField.EventDateType type = DataContactField.EventDateType.BirthDay;
                String startDate = null;
                if (birthday.getDate() != null) {
                    startDate = toDateString(birthday.getDate());
                } else if (birthday.getText() != null) {
                    startDate = toDateString(birthday.getText());
                }

                if (startDate != null) {
                    // Birthdays use the fixed BirthDay type with a null custom label, where events
                    // above use an empty string.
                    ContactField.EventDate eventDate = new ContactField.EventDate(-1, type, null, startDate);
                    eventDates.add(eventDate);
                }
            }
            person.setBirthdays(Collections.emptyList());
        }

        final List<com.google.api.services.people.v1.model.Address> gmailAddresses = person.getAddresses();
        if (gmailAddresses != null && !gmailAddresses.isEmpty()) {
            for (com.google.api.services.people.v1.model.Address gmailAddress : gmailAddresses) {

                DataContactField.AddressType type = DataContactField.AddressType.Custom;
                String customTypeName = null;

                // Matching ignores case, so "HOME" and "home" both map to Home. Any other value,
                // including a null type, falls to Custom with the raw type as its label.
                if (StringsKt.equals(gmailAddress.getType(), "home", true)) {
                    type = DataContactField.AddressType.Home;
                } else if (StringsKt.equals(gmailAddress.getType(), "work", true)) {
                    type = DataContactField.AddressType.Work;
                } else if (StringsKt.equals(gmailAddress.getType(), "other", true)) {
                    type = DataContactField.AddressType.Other;
                } else {
                    customTypeName = gmailAddress.getType();
                }

                final ContactField.ContactAddress address = new ContactField.ContactAddress(
                        -1,
                        type,
                        customTypeName,
                        gmailAddress.getStreetAddress(),
                        gmailAddress.getCity(),
                        gmailAddress.getRegion(),
                        gmailAddress.getPoBox(),
                        gmailAddress.getPostalCode(),
                        gmailAddress.getExtendedAddress(),
                        gmailAddress.getCountry(),
                        null,
                        null,
                        null
                        );
                addresses.add(address);
            }
            person.setAddresses(Collections.emptyList());
        }

        return contactData;
    }

    /**
     * Writes yyyy-MM-dd followed by T00:00:00.000Z, with month and day passed through
     * DateTimeUtils.formatTwo. For year 1990, month 3, day 7 it appends 1990, -, formatTwo(3), -,
     * formatTwo(7) and the time suffix, giving 1990-03-07T00:00:00.000Z if formatTwo pads to two
     * digits.
     */
    @NotNull
    private String toDateString(Date dateTime) {
        StringBuilder sb = new StringBuilder();
        // With no year the result is --MM-dd and carries no time part.
        if (dateTime.getYear() == null) {
            sb.append("--");
            sb.append(DateTimeUtils.formatTwo(dateTime.getMonth()));
            sb.append('-');
            sb.append(DateTimeUtils.formatTwo(dateTime.getDay()));
            return sb.toString();
        }

        sb.append(dateTime.getYear());
        sb.append('-');
        sb.append(DateTimeUtils.formatTwo(dateTime.getMonth()));
        sb.append('-');
        sb.append(DateTimeUtils.formatTwo(dateTime.getDay()));
        sb.append("T00:00:00.000Z");
        return sb.toString();
    }

    /**
     * Parses yyyy/MM/dd text as midnight GMT and passes a GMT calendar to
     * DateTimeUtils.formatDateTime, so 1990/03/07 becomes midnight of that day in GMT. Any
     * failure, including null input or text in another pattern, prints the stack trace and returns
     * null.
     */
    private String toDateString(String string) {
        try {
            // yyyy/MM/dd
            GMAIL_DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("GMT"));
            java.util.Date date = GMAIL_DATE_FORMATTER.parse(string);
            final Calendar calendar = GregorianCalendar.getInstance(TimeZone.getTimeZone("GMT"));
            calendar.setTimeInMillis(date.getTime());
            return DateTimeUtils.formatDateTime(calendar);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the first photo whose default flag is not true, counting a null flag as false. With
     * flags [true, null] the second photo is returned; if every flag is true, or the list is null
     * or empty, the result is null.
     */
    private Photo getPhoto(List<Photo> items) {
        if (items == null || items.isEmpty()) {
            return null;
        }

        for (Photo photo : items) {
            boolean defaultPhoto = photo.getDefault() != null && photo.getDefault();

            if (!defaultPhoto) {
                return photo;
            }
        }

        return null;
    }

    /**
     * Like the other getDefault helpers, returns the first element, or null for a null or empty
     * list.
     */
    private Biography getDefaultBiographys(List<Biography> items) {
        if (items != null && !items.isEmpty()) {
            return items.get(0);
        } else {
            return null;
        }
    }

    private Url getDefaultUrls(List<Url> items) {
        if (items != null && !items.isEmpty()) {
            return items.get(0);
        } else {
            return null;
        }
    }

    private Birthday getDefaultBirthDay(List<Birthday> items) {
        if (items != null && !items.isEmpty()) {
            return items.get(0);
        } else {
            return null;
        }
    }

    private Organization getDefaultOrganization(List<Organization> organizations) {
        if (organizations != null && !organizations.isEmpty()) {
            return organizations.get(0);
        }
        return null;
    }

    private Name getDefaultName(List<Name> names) {
        if (names != null && !names.isEmpty()) {
            return names.get(0);
        }
        return null;
    }

    private Nickname getDefaultNickName(List<Nickname> names) {
        if (names != null && !names.isEmpty()) {
            return names.get(0);
        }
        return null;
    }
}
