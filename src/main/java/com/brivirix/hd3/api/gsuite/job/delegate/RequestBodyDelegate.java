/*
 * Builds an OkHttp request body for a Gmail API call from a message file on disk. write first
 * streams the message through URL-safe, unwrapped Base64 into one temp file. The subclass's
 * writeInternal then wraps that text in a JSON document written to a second temp file, and the
 * returned body streams the second file with a JSON content type. Every temp file is registered in
 * deleteFiles and removed by close, so close must come after the request has been sent, because
 * writeTo reopens the file each time it runs.
 */
package com.brivirix.hd3.api.gsuite.job.delegate;

import android.util.Base64;
import android.util.Base64OutputStream;

import com.google.api.client.util.Lists;
import com.brivirix.hd3.domain.manager.FileManager;
import com.brivirix.hd3.domain.platform.cypher.file.IFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import org.apache.commons.io.IOUtils;

public abstract class RequestBodyDelegate implements Closeable {
    private final List<IFile> deleteFiles = Lists.newArrayList();
    private final FileManager fileManager;
    private final IFile rfc822out;

    public RequestBodyDelegate(FileManager fileManager, IFile rfc822out) {
        this.fileManager = fileManager;
        this.rfc822out = rfc822out;
    }

    /**
     * Files created through this method are tracked so close deletes them; files obtained from
     * fileManager directly would be left behind.
     */
    protected IFile createTempFile(String name) {
        IFile base64Data = fileManager.createCacheTempFile(name);
        deleteFiles.add(base64Data);
        return base64Data;
    }

    public RequestBody write() throws IOException {
        IFile base64Send = createTempFile("base64send");

        BufferedInputStream inputStream = encodeRfc822ToBase64();
        BufferedOutputStream outputStream = base64Send.newBufferedOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
        // The subclass receives the Base64 text as a reader and is responsible for closing it
        // after copying.
        writeInternal(writer, new InputStreamReader(inputStream));
        writer.flush();
        writer.close();

        return createRequestBody(base64Send);
    }

    public abstract void writeInternal(BufferedWriter writer, InputStreamReader rfc822out) throws IOException;

    protected BufferedInputStream encodeRfc822ToBase64() throws IOException {
        IFile base64Data = createTempFile("base64data");
        BufferedOutputStream base64DataOutput = base64Data.newBufferedOutputStream();
        BufferedInputStream inputStream = rfc822out.newBufferedInputStream();
        // URL_SAFE uses '-' and '_' instead of '+' and '/', and NO_WRAP omits line breaks, so the
        // output contains only characters that can sit inside a JSON string without escaping.
        Base64OutputStream base64OutputStream = new Base64OutputStream(base64DataOutput, Base64.URL_SAFE | Base64.NO_WRAP);

        IOUtils.copy(inputStream, base64OutputStream);

        // Closing the Base64 stream emits the final partial group and closes the file stream
        // before the file is reopened for reading.
        base64OutputStream.flush();
        base64OutputStream.close();
        inputStream.close();

        return base64Data.newBufferedInputStream();
    }

    protected RequestBody createRequestBody(final IFile file) {
        return new RequestBody() {
            @Override
            public long contentLength() throws IOException {
                // The size of the finished file is reported up front, so the body has a known
                // length.
                return file.length();
            }

            @Override public void writeTo(BufferedSink sink) throws IOException {
                OutputStream out = sink.outputStream();
                BufferedOutputStream bos = new BufferedOutputStream(out);
                InputStream bis = file.newBufferedInputStream();
                IOUtils.copy(bis, bos);
                bos.flush();
                bos.close();
                bis.close();
                out.close();
            }

            @Override public MediaType contentType() {
                return MediaType.parse("application/json; charset=UTF-8");
            }
        };
    }

    @Override
    public void close() throws IOException {
        for (IFile file : deleteFiles) {
            file.delete();
        }
    }
}
