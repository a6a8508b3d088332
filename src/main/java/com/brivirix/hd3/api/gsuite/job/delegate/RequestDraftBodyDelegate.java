/*
 * Writes the JSON for a Gmail draft request: the Base64 message goes in message.raw, with an
 * optional draft id at the top level and an optional thread id inside message. The thread id
 * arrives Base64-encoded and is decoded before it is written. For example, draftId "d1" and no
 * thread id give {"id":"d1","message":{"raw":"…"}}, with line breaks between members.
 */
package com.brivirix.hd3.api.gsuite.job.delegate;

import android.text.TextUtils;

import com.google.api.client.util.Base64;
import com.brivirix.hd3.domain.manager.FileManager;
import com.brivirix.hd3.domain.platform.cypher.file.IFile;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;

public class RequestDraftBodyDelegate extends RequestBodyDelegate {
    private final String draftId;
    private final String threadId;

    public RequestDraftBodyDelegate(FileManager fileManager, IFile rfc822out, String draftId, String threadId) {
        super(fileManager, rfc822out);
        this.draftId = draftId;
        this.threadId = threadId;
    }

    @Override
    public void writeInternal(BufferedWriter writer, InputStreamReader rfc822out) throws IOException {
        // Without a draft id, the object opens directly with the message member.
        if (!TextUtils.isEmpty(draftId)) {
            writer.write("{\n");
            writer.write("\"id\":\"");
            writer.write(draftId);
            writer.write("\",\n");
            writer.write("\"message\":{\n");
        } else {
            writer.write("{\"message\":{\n");
        }
        writer.write("\"raw\":\"");

        try {
            IOUtils.copy(rfc822out, writer);
        } finally {
            rfc822out.close();
        }

        writer.write("\"");

        if (!TextUtils.isEmpty(threadId)) {
            writer.write(",\n");
            writer.write("\"threadId\":\"");
            // The decoded bytes become a String in the platform default charset.
            writer.write(new String(Base64.decodeBase64(threadId.getBytes())));
            writer.write("\"\n");
        } else {
            writer.write("\n");
        }

        writer.write("}}\n");
    }
}
