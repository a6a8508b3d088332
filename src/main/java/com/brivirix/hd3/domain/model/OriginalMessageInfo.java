/*
 * Carries identifiers of a source message: a numeric source key plus string IDs, including item,
 * collection, instance, UID and IRM template. Two public constructors fill the missing piece: one
 * sets the source key to -1, the other leaves the UID null. Both delegate to a package-private
 * constructor that sets every field.
 */
package com.brivirix.hd3.domain.model;

/**
 * 원본 메시지에 대한 정보.
 */
public class OriginalMessageInfo {

    /**
     * All fields are final and may be null, except the primitive source key.
     */
    private final String itemId;
    private final String collectionId;
    private final String instanceId;
    private final String irmTemplateId;
    private final String uid;
    private final long sourceMessageKey;

    /**
     * The first parameter is a String, so this overload is picked over the long-keyed one. It
     * stores -1 as the source key; the UID comes fourth and the IRM template ID last.
     */
    public OriginalMessageInfo(final String itemId, final String collectionId, final String instanceId,
                               final String uid, final String irmTemplateId) {
        this(-1L, itemId, collectionId, instanceId, uid, irmTemplateId);
    }

    /**
     * Leaves uid null. Here instanceId is followed directly by irmTemplateId, so there is no UID
     * slot between them.
     */
    public OriginalMessageInfo(final long sourceMessageKey, final String itemId, final String collectionId,
                               final String instanceId, final String irmTemplateId) {
        this(sourceMessageKey, itemId, collectionId, instanceId, null, irmTemplateId);
    }


    /**
     * Package-private full constructor. The order is key, item, collection, instance, uid,
     * template.
     */
    OriginalMessageInfo(final long sourceMessageKey, final String itemId, final String collectionId,
                        final String instanceId, final String uid, final String irmTemplateId) {
        this.itemId = itemId;
        this.collectionId = collectionId;
        this.instanceId = instanceId;
        this.uid = uid;
        this.irmTemplateId = irmTemplateId;
        this.sourceMessageKey = sourceMessageKey;
    }

    @Override
    public String toString() {
        // Null string fields print as "none". For example, a missing UID prints ", Uid: none".
        final StringBuffer b = new StringBuffer();
        b.append("OriginalMessageInfo [");
        b.append("SrcMsgKey: ").append(sourceMessageKey);
        b.append(", ItemId: ").append(itemId != null ? itemId : "none");
        b.append(", CollectionId: ").append(collectionId != null ? collectionId : "none");
        b.append(", InstanceId: ").append(instanceId != null ? instanceId : "none");
        b.append(", Uid: ").append(uid != null ? uid : "none");
        b.append(", IRMTemplateId: ").append(irmTemplateId != null ? irmTemplateId : "none");
        b.append("]");
        return b.toString();
    }

    public long getSourceMessageKey() {
        return sourceMessageKey;
    }

    public String getItemId() {
        return itemId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getUid() {
        return uid;
    }

    public String getIrmTemplateId() {
        return irmTemplateId;
    }
}
