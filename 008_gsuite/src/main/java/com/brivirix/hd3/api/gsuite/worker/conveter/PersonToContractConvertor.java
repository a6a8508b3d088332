/*
 * Builds a ContactEntity from a People API Person. toEntity asks the repository for an empty
 * contact, attaches fresh lists for URLs, addresses, phones, IM handles, emails, relations, event
 * dates and custom fields, then walks each Person collection, filling those lists or setting
 * single fields. As each collection is read, the Person itself is changed: most lists are replaced
 * with empty ones, while external ids, nicknames and organizations lose just the entries that were
 * used. The two toDateString overloads turn structured and text dates into strings, and the
 * first-entry getters choose the name, nickname and organization.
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
import com.google.api.services.people.v1.model.FieldMetadata;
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
     * Source of the blank ContactEntity that toEntity fills; this is the converter's only
     * per-instance state.
     */
    private final ContactsRepository contactsRepository;
    /**
     * One formatter shared by every instance, used only by toDateString(String) to parse text
     * birthdays such as "1990/03/07"; Locale.US keeps the pattern's digits and separators
     * independent of the device locale.
     */
    private static final SimpleDateFormat GMAIL_DATE_FORMATTER =
            new SimpleDateFormat("yyyy/MM/dd", Locale.US);

    static {
        // Parsing in GMT makes a text date resolve to midnight GMT of that calendar day rather
        // than midnight in the device's zone, which would shift the instant.
        GMAIL_DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public PersonToContractConvertor(ContactsRepository contactsRepository) {
        this.contactsRepository = contactsRepository;
    }

    /**
     * Reads the Person in a fixed order (URLs, relations, external ids, events, names, emails, IM,
     * custom fields, photo, phones, organizations, birthdays, addresses). A null or empty source
     * collection leaves the matching contact list empty and the Person field unchanged.
     */
    public ContactEntity toEntity(Person person) {
        ContactEntity contact = contactsRepository.createEmptyContact();

        List<ContactField.WebUrl> webUrls = Lists.newArrayList();
        List<ContactField.ContactAddress> contactAddressList= Lists.newArrayList();
        List<ContactField.EmailAddress> emailAddressList = Lists.newArrayList();
        List<ContactField.PhoneNumber> phoneNumberList = Lists.newArrayList();
        List<ContactField.ImAddress> imAddressList = Lists.newArrayList();
        List<ContactField.Custom> customList = Lists.newArrayList();
        List<ContactField.Relation> relationList = Lists.newArrayList();
        List<ContactField.EventDate> eventDateList = Lists.newArrayList();

        contact.setUrls(webUrls);
        contact.setAddresses(contactAddressList);
        contact.setPhones(phoneNumberList);
        contact.setImmAddress(imAddressList);
        contact.setEmails(emailAddressList);
        contact.setRelations(relationList);
        contact.setEventDates(eventDateList);
        contact.setCustoms(customList);

        // Biographies are not read; a non-null list is simply replaced with a new empty list.
        if (person.getBiographies() != null) {
            person.setBiographies(Lists.newArrayList());
        }

        List<Url> urls = person.getUrls();
        if (urls != null) {
            for (Url url : urls) {
                final String urlType = url.getType();
                final DataContactField.WebUrlType type = DataContactField.WebUrlType.ofType(urlType);
                // Every typed section follows the same label rule: the raw type string becomes the
                // label only when ofType maps it to Custom, otherwise the label is "".
                final String label = (type == DataContactField.WebUrlType.Custom) ? urlType : "";
                webUrls.add(new ContactField.WebUrl(-1L, type, label, url.getValue()));
            }
            // Consumed lists are replaced with an empty list rather than cleared, so the list
            // object the Person held is left untouched.
            person.setUrls(Collections.emptyList());
        }

        List<Relation> relations = person.getRelations();
        if (relations != null) {
            for (Relation relation : relations) {
                final String relationType = relation.getType();
                final DataContactField.RelationType type = DataContactField.RelationType.ofType(relationType);
                final String label = (type == DataContactField.RelationType.Custom) ? relationType : "";
                relationList.add(new ContactField.Relation(-1L, type, label, relation.getPerson()));
            }
            person.setRelations(Collections.emptyList());
        }

        // Takes the value of the first id matching each of Account, Customer and Government. An id
        // matching more than one kind fills each of them and is queued more than once, which
        // removeAll tolerates.
        List<ExternalId> externalIds = person.getExternalIds();
        if (externalIds != null) {
            String account = null;
            String customerId = null;
            String governmentId = null;
            List<ExternalId> removeItems = Lists.newArrayList();

            for (ExternalId externalId : externalIds) {
                if (account == null && ExternalIdType.foundType(externalId.getType(), ExternalIdType.Account)) {
                    account = externalId.getValue();
                    removeItems.add(externalId);
                }
                if (customerId == null && ExternalIdType.foundType(externalId.getType(), ExternalIdType.Customer)) {
                    customerId = externalId.getValue();
                    removeItems.add(externalId);
                }
                if (governmentId == null && ExternalIdType.foundType(externalId.getType(), ExternalIdType.Government)) {
                    governmentId = externalId.getValue();
                    removeItems.add(externalId);
                }
            }

            // Unlike the other sections, matched ids are removed in place from the list the Person
            // returned, and unmatched ids stay on the Person.
            if (!removeItems.isEmpty()) {
                externalIds.removeAll(removeItems);
            }

            // Set whenever the Person has an external id list, even if no id matched; the three
            // values are then all null.
            contact.setBusiness(new ContactField.Business(-1L, account, customerId, governmentId));
        }


        List<Event> events = person.getEvents();
        if (events != null) {
            for (Event event : events) {
                final String eventType = event.getType();
                final DataContactField.EventDateType type = DataContactField.EventDateType.ofType(eventType);
                final String label = (type == DataContactField.EventDateType.Custom) ? eventType : "";
                // Each event's date goes through toDateString(Date), so an event object with a
                // null date would fail there.
                eventDateList.add(new ContactField.EventDate(-1L, type, label, toDateString(event.getDate())));
            }
            person.setEvents(Collections.emptyList());
        }

        List<Name> names = person.getNames();
        // Only the first name is used, and nicknames are looked at only when a name exists; with
        // no names the contact gets neither name nor display name and the nicknames stay on the
        // Person.
        Name defaultName = getDefaultName(names);
        if (defaultName != null) {
            List<Nickname> nickNames = person.getNicknames();
            Nickname defaultNickName = getDefaultNickName(nickNames);
            String nickName = defaultNickName != null ? defaultNickName.getValue() : null;
            contact.setName(new ContactField.StructureName(-1L,
                    defaultName.getGivenName(),
                    defaultName.getMiddleName(),
                    defaultName.getFamilyName(),
                    defaultName.getPhoneticGivenName(),
                    defaultName.getPhoneticMiddleName(),
                    defaultName.getPhoneticFamilyName(),
                    nickName,
                    defaultName.getHonorificSuffix(),
                    defaultName.getHonorificPrefix()
            ));
            contact.setDisplayName(defaultName.getDisplayName());

            if (defaultNickName != null) {
                // Only the nickname copied into the structured name is dropped; any further
                // nicknames remain on the Person.
                nickNames.remove(defaultNickName);
                person.setNicknames(nickNames);
            }
        }

        List<EmailAddress> emails = person.getEmailAddresses();
        if (emails != null && !emails.isEmpty()) {
            for (EmailAddress emailAddress : emails) {
                final String emailType = emailAddress.getType();
                final DataContactField.EmailType type = DataContactField.EmailType.ofType(emailType);

                FieldMetadata metadata = emailAddress.getMetadata();
                // An email counts as primary only when metadata exists and its primary flag is
                // non-null and true; a missing flag means false.
                boolean primary = false;

                if (metadata != null && metadata.getPrimary() != null) {
                    primary = metadata.getPrimary();
                }

                final String label = (type == DataContactField.EmailType.Custom) ? emailType : "";
                // The value and display name are combined through Address: the stored address is
                // addr.getAddress(), while addr.toString() supplies the combined form.
                final Address addr = new Address(emailAddress.getValue(), emailAddress.getDisplayName());
                emailAddressList.add(new ContactField.EmailAddress(-1L, type, label, addr.getAddress(), addr.toString(), primary));
            }
            person.setEmailAddresses(Collections.emptyList());
        }

        List<ImClient> imClients = person.getImClients();
        if (imClients != null && !imClients.isEmpty()) {
            for (ImClient im : imClients) {
                final String imType = im.getType();
                final DataContactField.ImAddressType type = DataContactField.ImAddressType.ofType(imType);
                final String label = (type == DataContactField.ImAddressType.Custom) ? imType : "";
                // Both the username and the protocol of each IM client are kept.
                imAddressList.add(new ContactField.ImAddress(-1L, type, label, im.getUsername(), im.getProtocol()));
            }
            person.setImClients(Collections.emptyList());
        }

        List<UserDefined> userDefines = person.getUserDefined();
        if (userDefines != null && !userDefines.isEmpty()) {
            for (UserDefined userDefined : userDefines) {
                // Custom fields keep key and value as given, with no type mapping.
                customList.add(new ContactField.Custom(-1L, userDefined.getKey(), userDefined.getValue()));
            }
            person.setUserDefined(Collections.emptyList());
        }

        // Uses the first photo not flagged as default; if all are default, or the chosen one has
        // an empty URL, the picture URL is set to null. Photos are not removed from the Person.
        Photo photo = getPhoto(person.getPhotos());
        contact.setPictureUrl(photo != null && !TextUtils.isEmpty(photo.getUrl()) ? photo.getUrl() : null);

        List<PhoneNumber> phoneNumbers = person.getPhoneNumbers();
        if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
            for (PhoneNumber phoneNumber : phoneNumbers) {
                final String phoneType = phoneNumber.getType();
                final DataContactField.PhoneType type = DataContactField.PhoneType.ofType(phoneType);
                final String label = (type == DataContactField.PhoneType.Custom) ? phoneType : "";
                phoneNumberList.add(new ContactField.PhoneNumber(-1L, type, label, phoneNumber.getValue()));
            }
            person.setPhoneNumbers(Collections.emptyList());
        }

        // Only the first organization becomes the contact's organization; the rest stay on the
        // Person.
        List<Organization> organizations = person.getOrganizations();
        Organization defaultOrganization = getDefaultOrganization(organizations);
        if (defaultOrganization != null) {
            contact.setOrganization(new ContactField.Organization(-1L,
                    defaultOrganization.getName(),
                    defaultOrganization.getPhoneticName(),
                    defaultOrganization.getDepartment(),
                    defaultOrganization.getTitle(),
                    defaultOrganization.getLocation()
            ));

            // organizations is non-null here because a default was found, and the removal changes
            // the list the Person holds.
            organizations.remove(defaultOrganization);
        }

        // Birthdays share eventDateList with events and are appended after them, with type
        // BirthDay and a null label instead of "". A structured date wins over text; when neither
        // gives a value, or the text fails to parse, that birthday is dropped.
        List<Birthday> birthdays = person.getBirthdays();
        if (birthdays != null) {
            for (Birthday birthday : birthdays) {
                final DataContactField.EventDateType type = DataContactField.EventDateType.BirthDay;
                String date = null;
                if (birthday.getDate() != null) {
                    date = toDateString(birthday.getDate());
                } else if (birthday.getText() != null) {
                    date = toDateString(birthday.getText());
                }

                if (date != null) {
                    eventDateList.add(new ContactField.EventDate(-1L, type, null, date));
                }
            }
            person.setBirthdays(Collections.emptyList());
        }

        List<com.google.api.services.people.v1.model.Address> addresses = person.getAddresses();
        if (addresses != null && !addresses.isEmpty()) {
            for (com.google.api.services.people.v1.model.Address address : addresses) {
                // Addresses are typed by hand instead of through ofType: "home", "work" and
                // "other" match ignoring case, e.g. "HOME" gives Home. Any other type, including
                // null, stays Custom with the raw type as label, so a null type gives a null
                // label.
                DataContactField.AddressType type = DataContactField.AddressType.Custom;
                String label = null;

                if (StringsKt.equals(address.getType(), "home", true)) {
                    type = DataContactField.AddressType.Home;
                } else if (StringsKt.equals(address.getType(), "work", true)) {
                    type = DataContactField.AddressType.Work;
                } else if (StringsKt.equals(address.getType(), "other", true)) {
                    type = DataContactField.AddressType.Other;
                } else {
                    label = address.getType();
                }
                // The trailing three arguments are always passed as null; the earlier ones copy
                // the People address fields in constructor order.
                contactAddressList.add(new ContactField.ContactAddress(-1L,
                        type,
                        label,
                        address.getStreetAddress(),
                        address.getCity(),
                        address.getRegion(),
                        address.getPoBox(),
                        address.getPostalCode(),
                        address.getExtendedAddress(),
                        address.getCountry(),
                        null,
                        null,
                        null
                ));
            }
            person.setAddresses(Collections.emptyList());
        }

        return contact;
    }

    @NotNull
    private String toDateString(Date date) {
        final StringBuilder sb = new StringBuilder();
        if (date.getYear() == null) {
            sb.append("--");
            sb.append(DateTimeUtils.formatTwo(date.getMonth()));
            sb.append('-');
            sb.append(DateTimeUtils.formatTwo(date.getDay()));
        } else {
            sb.append(date.getYear());
            sb.append('-');
            sb.append(DateTimeUtils.formatTwo(date.getMonth()));
            sb.append('-');
            sb.append(DateTimeUtils.formatTwo(date.getDay()));
            sb.append("T00:00:00.000Z");
        }
        return sb.toString();
    }

    /**
     * Parses the text as "yyyy/MM/dd" in GMT, e.g. "1990/03/07" becomes midnight GMT on that day;
     * the instant is loaded into a GMT calendar and formatted with DateTimeUtils.formatDateTime.
     */
    private String toDateString(String date) {
        try {
            final java.util.Date utcDate = GMAIL_DATE_FORMATTER.parse(date);
            final Calendar calendar = GregorianCalendar.getInstance(TimeZone.getTimeZone("GMT"));
            calendar.setTimeInMillis(utcDate.getTime());
            return DateTimeUtils.formatDateTime(calendar);
        } catch (Exception e) {
            // Any failure, such as text in another pattern, is printed and the method returns
            // null, which makes the birthday loop skip that entry.
            e.printStackTrace();
        }

        return null;
    }

    private Photo getPhoto(List<Photo> photos) {
        if (photos != null && !photos.isEmpty()) {
            // default를 제외한 photo를 가져 온다.
            for (Photo photo : photos) {
                // A photo whose default flag is null counts as not default, so it can be chosen.
                boolean defaultPhoto = photo.getDefault() != null && photo.getDefault();
                if (!defaultPhoto) {
                    return photo;
                }
            }
        }
        return null;
    }

    private Biography getDefaultBiographys(List<Biography> biographies) {
        if (biographies != null && !biographies.isEmpty()) {
            return biographies.get(0);
        }

        return null;
    }

    private Url getDefaultUrls(List<Url> urls) {
        if (urls != null && !urls.isEmpty()) {
            return urls.get(0);
        }

        return null;
    }

    private Birthday getDefaultBirthDay(List<Birthday> birthdays) {
        if (birthdays != null && !birthdays.isEmpty()) {
            return birthdays.get(0);
        }

        return null;
    }

    private Organization getDefaultOrganization(List<Organization> organizations) {
        if (organizations != null && !organizations.isEmpty()) {
            return organizations.get(0);
        }

        return null;
    }

    /**
     * Returns the first name, or null for a null or empty list; getDefaultNickName and
     * getDefaultOrganization follow the same first-entry rule.
     */
    private Name getDefaultName(List<Name> names) {
        if (names != null && !names.isEmpty()) {
            return names.get(0);
        }

        return null;
    }

    private Nickname getDefaultNickName(List<Nickname> nickNames) {
        if (nickNames != null && !nickNames.isEmpty()) {
            return nickNames.get(0);
        }

        return null;
    }

}
