/*
 * Pairs an optional read stream over given bytes with an always-present output buffer. Data
 * written to one instance can therefore be replayed as the input of a new instance through
 * createInput.
 */
package com.brivirix.hd3.domain.platform;

import com.brivirix.hd3.domain.debug.NPDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class MemoryFileData {
    private ByteArrayInputStream input;
    private final ByteArrayOutputStream output;

    public MemoryFileData(byte[] data) {
        if (data != null) {
            input = new ByteArrayInputStream(data);
        }
        output = new ByteArrayOutputStream(4096);
    }

    public static MemoryFileData createOutput() {
        return new MemoryFileData(null);
    }

    public static MemoryFileData createInput(MemoryFileData data) {
        return new MemoryFileData(data.output.toByteArray());
    }

    public ByteArrayInputStream getInput() {
        if (input == null) {
            // Only instances built with non-null data, such as those from createInput, have an
            // input; instances from createOutput throw here.
            throw NPDebug.shouldNotBeHere();
        }
        return input;
    }

    public ByteArrayOutputStream getOutput() {
        return output;
    }
}
