/*
 * Writes the JSON for storing a note as a Gmail message: the Base64 message as raw, plus a
 * labelIds array holding exactly one id. That id comes from the NoteFolderId given at
 * construction, which must not be null. The output looks like {"raw":"…","labelIds":["<id>"]},
 * with line breaks.
 */
package com.brivirix.hd3.api.gsuite.job.delegate;

import com.brivirix.hd3.domain.manager.FileManager;
import com.brivirix.hd3.domain.model.NoteFolderId;
import com.brivirix.hd3.domain.platform.cypher.file.IFile;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;

public class RequestNoteBodyDelegate extends RequestBodyDelegate {
    private final NoteFolderId labelId;
    public RequestNoteBodyDelegate(FileManager fileManager, IFile rfc822out, NoteFolderId labelId) {
        super(fileManager, rfc822out);
        this.labelId = labelId;
    }

    @Override
    public void writeInternal(BufferedWriter writer, InputStreamReader rfc822out) throws IOException {
        writer.write("{");
        writer.write("\"raw\":\"");

        try {
            IOUtils.copy(rfc822out, writer);
        } finally {
            rfc822out.close();
        }

        writer.write("\",\n");
        writer.write("\"labelIds\": [\n");
        writer.write("\"");
        writer.write(labelId.getId());
        writer.write("\"]\n");
        writer.write("}\n");
    }
}
