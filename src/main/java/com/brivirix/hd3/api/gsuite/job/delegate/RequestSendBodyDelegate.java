/*
 * Writes the JSON for sending a Gmail message: the Base64 message as raw, followed by an optional
 * threadId, decoded from its Base64 form, and an optional id. Each optional member starts with a
 * comma only when it is present, so the object stays valid JSON for any combination. With both
 * absent it is just {"raw":"…"}.
 */
package com.brivirix.hd3.api.gsuite.job.delegate;

import android.text.TextUtils;

import com.google.api.client.util.Base64;
import com.brivirix.hd3.domain.manager.FileManager;
import com.brivirix.hd3.domain.platform.cypher.file.IFile;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;

public class RequestSendBodyDelegate extends RequestBodyDelegate implements Closeable {
    private final String threadId;
    private final String messageId;

    public RequestSendBodyDelegate(FileManager fileManager, IFile rfc822out, String messageId, String threadId) {
        super(fileManager, rfc822out);
        this.threadId = threadId;
        this.messageId = messageId;
    }

    @Override
    public void writeInternal(BufferedWriter writer, InputStreamReader rfc822out) throws IOException {
        writer.write("{\n");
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
            // The stored thread id is Base64 text; the decoded bytes become a String in the
            // platform default charset.
            writer.write(new String(Base64.decodeBase64(threadId.getBytes())));
            writer.write("\"\n");
        } else {
            writer.write("\n");
        }

        // This is written after threadId, so its leading comma follows either the thread member or
        // the raw member.
        if (!TextUtils.isEmpty(messageId)) {
            writer.write(",\n");
            writer.write("\"id\":\"");
            writer.write(messageId);
            writer.write("\"\n");
        } else {
            writer.write("\n");
        }

        writer.write("}\n");
    }
}
