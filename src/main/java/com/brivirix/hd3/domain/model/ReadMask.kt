/*
 * Lists Contacts read-mask field names as enum constants spelled exactly as their text form, so a
 * constant's name can be used directly as the field name.
 */
package com.brivirix.hd3.domain.model

/**
 * Enum for Contacts Read Mask
 */
enum class ReadMask {
    addresses,
    ageRanges,
    biographies,
    birthdays,
    calendarUrls,
    clientData,
    coverPhotos,
    emailAddresses,
    events,
    externalIds,
    genders,
    imClients,
    interests,
    locales,
    locations,
    memberships,
    metadata,
    miscKeywords,
    names,
    nicknames,
    occupations,
    organizations,
    phoneNumbers,
    photos,
    relations,
    sipAddresses,
    skills,
    urls,
    userDefined;


    companion object{
        /**
         * A ready comma-joined String, not a list of constants. Every entry in it matches a
         * ReadMask constant name.
         */
        val directorySearchReadMask = "emailAddresses,names,organizations,phoneNumbers,photos"
    }
}
