/*
 * Holds the AirSyncBase value types that all item classes share: body type constants and bodies,
 * attachment records for the server, add and delete cases, attachment lists and structured
 * locations. Objects come from static factories or constructors that wrap each present string in a
 * ValueElement through valueOf, so an absent input leaves its field null instead of holding an
 * empty element. Calendar and Email import valueOf statically and embed BodyElement,
 * AttachmentsElement and LocationElement in their own elements. Most fields are public, and
 * several stay mutable after a factory returns.
 */
package com.brivirix.hd3.api.base.protocol.namespace;

import java.util.List;

/**
 * AirSyncBase: bodies, attachments and locations shared by every class of item.
 */
public final class AirSyncBase {
    /**
     * Private, so the class only holds its nested types and the shared valueOf helper.
     */
    private AirSyncBase() {
    }

    /**
     * Each constant carries its wire number, 1 to 4, which value() returns when a body is written.
     */
    public static final class TypeElement extends EnumElement {
        public static final TypeElement PLAIN = new TypeElement(1);
        public static final TypeElement HTML = new TypeElement(2);
        public static final TypeElement RTF = new TypeElement(3);
        public static final TypeElement MIME = new TypeElement(4);

        private TypeElement(int value) {
            super(value);
        }

        /**
         * The body type for a wire value ("1" to "4"); anything else is plain text.
         */
        public static TypeElement of(String value) {
            // find matches the string against the listed constants; when it yields null, as for
            // "7", "" or a null value, the next line falls back to PLAIN, so of never returns
            // null.
            TypeElement type = find(value, PLAIN, HTML, RTF, MIME);
            return type != null ? type : PLAIN;
        }
    }

    public static final class DataElement extends ValueElement {
        public DataElement(String value) {
            super(value);
        }
    }

    public static final class BodyElement {
        public final TypeElement mType;
        public final DataElement mData;
        public final Integer mEstimatedDataSize;

        public BodyElement(TypeElement type, DataElement data, Integer estimatedDataSize) {
            mType = type;
            mData = data;
            mEstimatedDataSize = estimatedDataSize;
        }

        /**
         * A body of the given wire type; its estimated size is the length of the text.
         */
        public static BodyElement createInstance(String body, String bodyType) {
            // The estimate counts UTF-16 chars of the text, not encoded bytes, so "héllo" gives 5.
            // A null body still gets a DataElement wrapping null and an estimated size of 0, and
            // an unknown bodyType falls back to PLAIN.
            return new BodyElement(TypeElement.of(bodyType), new DataElement(body),
                    body == null ? 0 : body.length());
        }

        @Override
        public String toString() {
            return "Body(type=" + mType.value() + ", size=" + mEstimatedDataSize + ")";
        }
    }

    /**
     * One attachment of an item. Values that have no element stay null.
     */
    public static final class AttachmentElement {
        /**
         * All eleven fields start null and each factory fills only its own subset; callers may
         * assign the rest afterwards because the fields are public and mutable.
         */
        public ValueElement mClientId;
        public ValueElement mFileReference;
        public ValueElement mEstimatedDataSize;
        public ValueElement mContentId;
        public ValueElement mContentLocation;
        public ValueElement mMethod;
        public ValueElement mDisplayName;
        public ValueElement mIsInline;
        public ValueElement mContentType;
        public ValueElement mEwsId;
        public ValueElement mUrl;

        private AttachmentElement() {
        }

        /**
         * An uploaded attachment as the server acknowledged it.
         */
        public static AttachmentElement createInstance(String clientId, String fileReference, String ewsId) {
            // Sets only the client id, file reference and EWS id; every other field, including
            // size and display name, stays null.
            AttachmentElement element = new AttachmentElement();
            element.mClientId = valueOf(clientId);
            element.mFileReference = valueOf(fileReference);
            element.mEwsId = valueOf(ewsId);
            return element;
        }

        public static AttachmentElement createInstance(String fileReference, String estimatedDataSize,
                String contentId, String contentLocation, String method, String displayName,
                String isInline, String contentType, String ewsId, String url) {
            // Sets every field except mClientId, which stays null.
            AttachmentElement element = new AttachmentElement();
            element.mFileReference = valueOf(fileReference);
            element.mEstimatedDataSize = valueOf(estimatedDataSize);
            element.mContentId = valueOf(contentId);
            element.mContentLocation = valueOf(contentLocation);
            element.mMethod = valueOf(method);
            element.mDisplayName = valueOf(displayName);
            element.mIsInline = valueOf(isInline);
            element.mContentType = valueOf(contentType);
            element.mEwsId = valueOf(ewsId);
            element.mUrl = valueOf(url);
            return element;
        }

        @Override
        public String toString() {
            // String concatenation prints a null field as "null".
            return "Attachment(" + mFileReference + ", " + mDisplayName + ")";
        }
    }

    /**
     * An attachment the client adds to an item.
     */
    public static final class AddElement {
        public final ValueElement mClientId;
        public final ValueElement mContent;
        public final ValueElement mContentLocation;
        public final ValueElement mDisplayName;
        public final ValueElement mMethod;
        public final ValueElement mIsInline;

        public AddElement(String clientId, String content, String contentLocation, String displayName,
                String method, String isInline) {
            // The fields are final, so an AddElement is fixed once built, and null arguments leave
            // null fields.
            mClientId = valueOf(clientId);
            mContent = valueOf(content);
            mContentLocation = valueOf(contentLocation);
            mDisplayName = valueOf(displayName);
            mMethod = valueOf(method);
            mIsInline = valueOf(isInline);
        }
    }

    /**
     * An attachment the client removes from an item, named by its file reference.
     */
    public static final class DeleteElement {
        public final ValueElement mFileReference;

        public DeleteElement(String fileReference) {
            mFileReference = valueOf(fileReference);
        }
    }

    public static final class AttachmentsElement {
        public final List<AttachmentElement> mAttachment;
        public final List<AddElement> mAdd;
        public final List<DeleteElement> mDelete;

        /**
         * The lists are stored as given, not copied, so later changes to the caller's lists show
         * through.
         */
        public AttachmentsElement(List<AttachmentElement> attachments, List<AddElement> adds, List<DeleteElement> deletes) {
            mAttachment = attachments;
            mAdd = adds;
            mDelete = deletes;
        }

        public static AttachmentsElement createInstance(List<AttachmentElement> attachments) {
            // Sets only the attachment list; the add and delete lists are null, not empty.
            return new AttachmentsElement(attachments, null, null);
        }

        @Override
        public String toString() {
            // Uses the list's own toString, so a null list prints as "Attachmentsnull".
            return "Attachments" + mAttachment;
        }
    }

    /**
     * A structured location (protocol 16.0 and later).
     */
    public static final class LocationElement {
        public ValueElement mAnnotation;
        public ValueElement mDisplayName;
        public ValueElement mStreet;
        public ValueElement mCity;
        public ValueElement mState;
        public ValueElement mCountry;
        public ValueElement mPostalCode;
        public ValueElement mLatitude;
        public ValueElement mLongitude;
        public ValueElement mAccuracy;
        public ValueElement mAltitude;
        public ValueElement mAltitudeAccuracy;
        public ValueElement mLocationUri;

        private LocationElement() {
        }

        /**
         * Sets only the seven address fields; latitude, longitude, accuracy, altitude, altitude
         * accuracy and location URI stay null until assigned directly.
         */
        public static LocationElement createInstance(String annotation, String displayName, String street,
                String city, String state, String country, String postalCode) {
            LocationElement element = new LocationElement();
            element.mAnnotation = valueOf(annotation);
            element.mDisplayName = valueOf(displayName);
            element.mStreet = valueOf(street);
            element.mCity = valueOf(city);
            element.mState = valueOf(state);
            element.mCountry = valueOf(country);
            element.mPostalCode = valueOf(postalCode);
            return element;
        }

        @Override
        public String toString() {
            return "Location(" + mDisplayName + ")";
        }
    }

    /**
     * A value element for a present value, null for a missing one, so that no empty element is
     * written.
     */
    static ValueElement valueOf(String value) {
        // Only null is dropped, so an empty string still gets an element.
        return value == null ? null : new ValueElement(value);
    }
}
