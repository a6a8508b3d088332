/*
 * Enumerates the string keys resolved by StringManager's getString and getStringAsync, grouped
 * into meeting responses, focused and priority inbox notices, attachment loading, attendee
 * formatting and advanced search labels.
 */
package com.brivirix.hd3.domain.manager

enum class StringResId {
    ExpireDate,
    VisitLimit,
    NoLimit,
    UnLimited,
    DefaultSignatureTitle,

    // Meeting message
    MeetingAccept,
    MeetingDecline,
    MeetingTentative,
    MeetingCanceled,
    ExceptionCancel,
    ExceptionUpdate,

    ShortAlternativeToEncryptedMessage,

    /**
     * Focused inbox notices, parallel to the priority inbox group below.
     */
    UnsupportFocusedInbox,
    ChangeFocusedInbox,
    FocusedInboxOptionTitle,

    // Priority inbox
    UnsupportPriorityInbox,
    ChangePriorityInbox,
    AccountSettingsPriorityInbox,


    /**
     * Entries declare no explicit values, so any stored ordinal depends on this declaration order.
     */
    Unknown,

    // Attachments
    DraftViewAttachmentBackgroundLoad,
    ForwardViewAttachmentBackgroundLoad,
    ReplyViewAttachmentBackgroundLoad,

    MessageHasBeenSent,

    SignatureName,
    Ok,
    Move,
    Organizer,
    FormattedIncludeRequiredAttendee,
    FormattedIncludeOptionalAttendee,
    FormattedIncludeResourceAttendee,
    FormattedIncludeUnclassifiedAttendee,

    /**
     * Labels for advanced search fields.
     */
    AdvancedSearchSubject,
    AdvancedSearchFrom,
    AdvancedSearchTo,
    AdvancedSearchKeyword,
    AdvancedSearchAddress,
    AllDay,
    ImportedMessages
}
