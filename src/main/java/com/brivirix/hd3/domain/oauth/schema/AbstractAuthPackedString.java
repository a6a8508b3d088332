/*
 * Base for typed records stored as PackedString text. It keeps a serialized string and a parsed
 * object, each produced lazily from the other or, when neither was given, from the subclass's
 * getBuilder. Subclasses supply that builder and a type id, and read their keys through
 * getPackedString.
 */
package com.brivirix.hd3.domain.oauth.schema;

import com.brivirix.hd3.utils.PackedString;

import java.util.Map;

public abstract class AbstractAuthPackedString {
    /**
     * Key under which each record stores its type id; the factory reads it with the same literal.
     */
    protected static final String ID = "AUPSID";
    private String packedStr;
    private PackedString packedObj;

    /**
     * getBuilder is deferred rather than called here because subclass fields are not yet assigned
     * while this constructor runs.
     */
    protected AbstractAuthPackedString() {
        packedStr = null;
        packedObj = null;
    }

    protected AbstractAuthPackedString(String packedStr) {
        this.packedStr = packedStr;
        packedObj = null;
    }

    protected AbstractAuthPackedString(PackedString packedObj) {
        this.packedStr = null;
        this.packedObj = packedObj;
    }

    public String getString() {
        if (packedStr == null) {
            if (packedObj == null) {
                PackedString.Builder builder = getBuilder();
                packedStr = builder.toString();
            } else {
                // A record wrapped from a PackedString is re-serialized with this type's id put
                // first, then every unpacked entry, so stored data that lacked an id gains one.
                Map<String, String> map = packedObj.unpack();
                PackedString.Builder builder = new PackedString.Builder();
                builder.put(ID, getId());

                for (Map.Entry<String, String> entry : map.entrySet()) {
                    builder.put(entry.getKey(), entry.getValue());
                }

                packedStr = builder.toString();
            }
        }
        return packedStr;
    }

    public PackedString getPackedString() {
        // For a value-built record the string is computed first and then parsed; both results stay
        // cached, since nothing shown resets them.
        if (packedObj == null) {
            if (packedStr == null) {
                packedStr = getString();
            }
            packedObj = new PackedString(packedStr);
        }
        return packedObj;
    }

    protected abstract PackedString.Builder getBuilder();
    public abstract String getId();
}
