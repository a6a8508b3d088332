/*
 * Turns People API contacts into AirSync add, change and delete elements for a contacts
 * collection, using AbstractEasConverter with the CONTACTS class. Adds and changes share
 * createApplicationDataFrom. That method first takes the biography as the body and resolves group
 * memberships against the groups given to the constructor, then hands the Person to
 * PersonToContractConvertor. Each step strips what it has used from the Person, so the string form
 * captured at the end carries only leftover data. Deletes need only server ids, which are Person
 * resource names.
 */
package com.brivirix.hd3.api.gsuite.worker.conveter;

import com.google.api.client.util.Lists;
import com.google.api.services.people.v1.PeopleService;
import com.google.api.services.people.v1.model.Biography;
import com.google.api.services.people.v1.model.ContactGroupMembership;
import com.google.api.services.people.v1.model.Membership;
import com.google.api.services.people.v1.model.Person;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.StatusElement;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.ContactEntity;
import com.brivirix.hd3.domain.model.GoogleContactGroup;
import com.brivirix.hd3.domain.model.GroupType;
import com.brivirix.hd3.domain.model.ServerId;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import kotlin.text.StringsKt;

public class PersonToEasConverter extends AbstractEasConverter<Person> {

    private static final SimpleDateFormat GMAIL_DATE_FORMATTER = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    private final DomainFactory factory;
    private final PeopleService service;
    private final PersonToContractConvertor personToContactConvertor;
    /**
     * Groups known for the account; memberships are matched against them by resource name.
     */
    private final List<GoogleContactGroup> allContactGroups;

    public PersonToEasConverter(PeopleService service, DomainFactory factory, String collectionId, List<GoogleContactGroup> contactGroups) {
        super(collectionId, ClassElement.CONTACTS);
        this.service = service;
        this.factory = factory;
        this.allContactGroups = contactGroups;
        // The contact converter is built on the factory's contacts repository.
        this.personToContactConvertor = new PersonToContractConvertor(factory.getContactsRepository());
    }

    /**
     * Returns null rather than an empty array when there is nothing to change.
     */
    @Override
    protected ChangeElement[] getCommandChanges(List<Person> updateItems) {
        if (updateItems != null && !updateItems.isEmpty()) {
            List<ChangeElement> result = Lists.newArrayList();
            for (Person item : updateItems) {
                ChangeElement element = createChangeElement(item);
                result.add(element);
            }

            return result.toArray(new ChangeElement[0]);
        }
        return null;
    }

    private ChangeElement createChangeElement(Person person) {
        ApplicationDataElement applicationData = createApplicationDataFrom(person);
        // The Person resource name serves as the server id, and the second argument is passed as
        // null.
        ChangeElement element = ChangeElement.createInstance(
                new ServerId(person.getResourceName()),
                null,
                StatusElement.SUCCESS.value(),
                applicationData);
        return element;
    }

    /**
     * The list is built first, and null is returned if it stays empty, as the add and change
     * methods also do.
     */
    @Override
    protected DeleteElement[] getCommandDeletes(List<String> deleteItems) {
        List<DeleteElement> result = Lists.newArrayList();
        if (deleteItems != null && !deleteItems.isEmpty()) {
            for (String itemId : deleteItems) {
                result.add(DeleteElement.createInstance(new ServerId(itemId)));
            }
        }

        if (!result.isEmpty()) {
            return result.toArray(new DeleteElement[0]);
        }
        return null;
    }

    @Override
    protected AddElement[] getCommandAdds(List<Person> addItems) {
        if (addItems != null && !addItems.isEmpty()) {
            List<AddElement> result = Lists.newArrayList();
            for (Person item : addItems) {
                AddElement element = createAddElement(item);
                result.add(element);
            }

            return result.toArray(new AddElement[0]);
        }
        return null;
    }

    private AddElement createAddElement(Person person) {
        ApplicationDataElement applicationData = createApplicationDataFrom(person);
        // The class value comes from the sync class given to the superclass, and the closing false
        // flag is passed unchanged.
        return AddElement.createInstance(getSyncClass().value(),
                new ServerId(person.getResourceName()), null,
                StatusElement.SUCCESS.value(), applicationData, false);
    }

    /**
     * Order matters: biographies and memberships are stripped before toEntity runs, and the string
     * form is taken after it, so that string leaves out everything already mapped.
     */
    private ApplicationDataElement createApplicationDataFrom(Person person) {
        String body = null;
        List<Biography> biographies = person.getBiographies();
        Biography biography = getDefaultBiographys(biographies);
        // Body type is always "1", and the body stays null when there is no biography.
        String bodyType = String.valueOf(1);
        if (biography != null) {
            body = biography.getValue();
        }
        // Cleared even when empty, so toEntity's own biography step later finds an empty list.
        if (person.getBiographies() != null) {
            person.setBiographies(Lists.newArrayList());
        }

        List<Membership> memberShips = person.getMemberships();
        List<GoogleContactGroup> contactGroups = Lists.newArrayList();
        if (memberShips != null && !memberShips.isEmpty()) {
            List<Membership> removeMemberShips = Lists.newArrayList();
            for (Membership ms : memberShips) {
                GoogleContactGroup groupInfo = findContactGroup(ms);
                if (groupInfo != null) {
                    contactGroups.add(groupInfo);
                    // Memberships of system groups stay on the Person and so remain in its string
                    // form. Other matched memberships are removed, and unmatched ones stay.
                    if (groupInfo.getGroupType() != GroupType.SystemGroup) {
                        removeMemberShips.add(ms);
                    }
                }
            }

            if (!removeMemberShips.isEmpty()) {
                memberShips.removeAll(removeMemberShips);
                person.setMemberships(memberShips);
            }
        }

        ContactEntity contactData = personToContactConvertor.toEntity(person);
        String pictureUrl = contactData.getPictureUrl();
        // Taken after toEntity, so converted lists show as empty. The same string is passed twice
        // below.
        String contactDataJson = person.toString();
        ApplicationDataElement.ContactsProperties contacts = ApplicationDataElement.ContactsProperties.createInstance(
                null, null,
                null,
                contactGroups,
                pictureUrl,
                person.toString(), contactDataJson,
                person.getEtag(),
                contactData
        );
        return ApplicationDataElement.createInstance(
                contacts,
                body,
                bodyType);
    }

    /**
     * Scans the groups in order with a case-sensitive comparison. Kotlin's equals treats two nulls
     * as equal, so a membership without a resource name matches a group whose resource name is
     * also null.
     */
    private GoogleContactGroup findContactGroup(Membership membership) {
        if (membership == null) {
            return null;
        }

        ContactGroupMembership contactGroupMembership = membership.getContactGroupMembership();
        if (contactGroupMembership == null) {
            return null;
        }

        String contactGroupResourceId = contactGroupMembership.getContactGroupResourceName();

        for (GoogleContactGroup contactGroup : allContactGroups) {
            if (StringsKt.equals(contactGroup.getResourceName(), contactGroupResourceId, false)) {
                return contactGroup;
            }
        }
        return null;
    }

    private Biography getDefaultBiographys(List<Biography> items) {
        if (items != null && !items.isEmpty()) {
            return items.get(0);
        } else {
            return null;
        }
    }
}
