/*
 * Immutable carrier for a draft's body: the data string with its type, an IFile for the RFC 822
 * form, server and conversation ids, and a pair of attribute strings. All fields are public and
 * final and are set only by the constructor.
 */
package com.brivirix.hd3.domain.model;

import com.brivirix.hd3.domain.platform.cypher.file.IFile;

import kotlin.Pair;

public class DraftBody {
    public final String data;
    public final String type;
    public final IFile rfc822File;
    public final String serverId;
    public final String conversationId;
    public final Pair<String, String> attributeType;

    public DraftBody(String data, String type, IFile rfc822File, String serverId, String conversationId, Pair<String, String> attributeType) {
        this.data = data;
        this.type = type;
        this.rfc822File = rfc822File;
        this.serverId = serverId;
        this.conversationId = conversationId;
        this.attributeType = attributeType;
    }
}
