/*
 * Maps the NFMProperty-marked fields of a subclass to and from Bundle, JSONObject, ContentValues
 * and text, and bases equals and hashCode on them, all through reflection. SerializeSetup builds
 * each class's field list once, superclass fields first, and caches it for every instance and
 * method. Reads coerce values through SerializeInfo.toValidValue; writes accept only String, Uri,
 * int, long and boolean fields. A marked field with a blank key counts in equals and hashCode but
 * is skipped by every conversion, toString included.
 */
package com.brivirix.nfm.util;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivirix.hd3.LogTimber;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * This class support to pass information between intent.
 */
abstract public class NFMSerializable {
    /**
     * Boolean.TRUE.hashCode() is 1231; toContentValues compares against it to decide whether a
     * boolean field is true.
     */
    private static int hashCodeOfTrue = Boolean.TRUE.hashCode();

    /**
     * Boxed values stored in ContentValues for boolean fields: ONE for true, ZERO for false.
     */
    private static Integer ONE = 1;
    private static Integer ZERO = 0;

    static final class SerializeSetup extends ArrayList<SerializeInfo> {
        /**
         * Maps each class to its finished field array; Hashtable methods are synchronized, so
         * lookups need no extra lock.
         */
        private static Hashtable<Class, SerializeInfo[]> fieldListMap = new Hashtable<>();

        private SerializeSetup() {
            // Declare private
        }

        /**
         * Dump fieldlist
         */
        @SuppressWarnings("unused")
        public void dump() {
            // Walks from the last entry back to the first, so output is in reverse list order.
            int i = size();
            while (--i >= 0) {
                SerializeInfo si = super.get(i);
                System.out.println(si.key + ": " + si.field);
            }
        }

        /**
         * Adds the superclass's cached list first, recursing up to NFMSerializable, so for B
         * extends A the order is A's fields, then B's.
         */
        private void init(Class c) {
            Class c2 = c.getSuperclass();
            if (c2 != NFMSerializable.class) {
                // add super class fields
                SerializeInfo[] fields = registerSerializeInfos(c2);
                // The same SerializeInfo objects sit in the arrays of every subclass, so cntShared
                // counts those holders and is changed under the one shared lock.
                synchronized (SerializeInfo.shareLock) {
                    for (SerializeInfo si : fields) {
                        add(si);
                        si.cntShared++;
                    }
                }
            }

            // setup this's fields
            for (Field f : c.getDeclaredFields()) {
                // Only marked fields are kept; getDeclaredFields includes private ones, which
                // setAccessible below opens to reflection.
                NFMProperty an = getAnnotation(f);
                String key = "";
                if (an != null) {
                    key = an.key();
                    // A key such as " " trims to empty and becomes null.
                    if (key != null) {
                        key = key.trim();
                        if (key.length() == 0)
                            key = null;
                    }
                    SerializeInfo si = new SerializeInfo(f, key);
                    f.setAccessible(true);
                    add(si);
                }
            }
        }

        /**
         * Lookup without a lock; on a miss, registerSerializeInfos builds the list under a lock
         * and rechecks the map.
         */
        static SerializeInfo[] getSerializeInfos(NFMSerializable obj) {
            Class c = obj.getClass();
            SerializeInfo[] fields = fieldListMap.get(c);
            if (fields == null) {
                fields = registerSerializeInfos(c);
            }

            return fields;
        }

        private static SerializeInfo[] registerSerializeInfos(Class c) {
            // Locking the Class object and rechecking means two threads that miss together build
            // one list, and the second gets the first's array.
            synchronized (c) {
                SerializeInfo[] fields = fieldListMap.get(c);
                if (fields == null) {
                    SerializeSetup fs = new SerializeSetup();
                    fs.init(c);
                    fields = fs.toArray(new SerializeInfo[fs.size()]);
                    fieldListMap.put(c, fields);
                }

                return fields;
            }
        }

        private static NFMProperty getAnnotation(Field f) {
            Annotation[] annotations = f.getAnnotations();
            for (Annotation annotation : annotations) {
                if (annotation instanceof NFMProperty) {
                    return (NFMProperty) annotation;
                }
            }
            return null;
        }
    }

    private static final class SerializeInfo {
        public static Object shareLock = new Object();

        final Field field;
        final String key;

        int cntShared;

        public SerializeInfo(Field f, String key) {
            this.field = f;
            this.key = key;
        }

        /**
         * Null and JSONObject.NULL give null, an exact class match passes through, and strings are
         * parsed for Uri, int, long and boolean fields: "12" for an int gives 12, while "abc" is
         * logged and gives null. Other values are returned unchanged for Field.set to accept or
         * reject.
         */
        public Object toValidValue(Object v) {
            if (v == null || v == JSONObject.NULL) {
                return null;
            }

            Class c = this.field.getType();
            Class vt = v.getClass();

            // A primitive field type never equals a boxed value's class, so an Integer for an int
            // field skips this return and comes back unchanged below.
            if (vt == c) {
                return v;
            }

            if (vt == String.class) {
                String s = v.toString();
                try {
                    if (c == Uri.class) {
                        v = Uri.parse(s);
                    } else if (c == int.class) {
                        v = Integer.parseInt(s);
                    } else if (c == long.class) {
                        v = Long.parseLong(s);
                    } else if (c == boolean.class) {
                        v = Boolean.parseBoolean(s);
                    }
                } catch (Exception e) {
                    v = null;
                    LogTimber.tag("NFMSerializable").i("field:" + this.field, new Object[0]);
                    e.printStackTrace();
                }
            } else if (vt == Integer.class) {
                if (c == boolean.class) {
                    // Integer.hashCode() is the value itself, so this is a non-zero test: 5 gives
                    // true.
                    v = v.hashCode() != 0;
                }
            }

            return v;
        }
    }

    /**
     * Read data from a intent bundle.
     *
     * @param in bundle
     */
    protected void readFrom(Bundle in) {
        // Keys missing from the bundle leave their fields untouched, and null is never written
        // into a primitive field. A reflective failure becomes a RuntimeException, and fields set
        // earlier in the loop keep their new values.
        SerializeInfo[] fields = SerializeSetup.getSerializeInfos(this);
        try {
            for (SerializeInfo si : fields) {
                String key = si.key;
                if (key != null) {
                    // containsKey tells an absent key from one mapped to null; the latter clears a
                    // non-primitive field.
                    if (in.containsKey(key)) {
                        Object v = in.get(key);
                        v = si.toValidValue(v);

                        // ignore if value is null when the field's type is primitive.
                        if (v != null || !si.field.getType().isPrimitive()) {
                            si.field.set(this, v);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Read data from a JSONObject.
     *
     * @param in JSONObject
     */
    protected void readFrom(JSONObject in) {
        SerializeInfo[] fields = SerializeSetup.getSerializeInfos(this);

        try {
            for (SerializeInfo si : fields) {
                String key = si.key;

                // JSONObject.NULL turns into null here, so it clears an object field but leaves a
                // primitive one as it was.
                if (key != null && in.has(key)) {
                    Object v = in.opt(key);
                    v = si.toValidValue(v);

                    // ignore if value is null when the field's type is primitive.
                    if (v != null || !si.field.getType().isPrimitive()) {
                        si.field.set(this, v);
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Generate a JSON Object
     *
     * @return JSONObject
     */
    public JSONObject toJSONObject() {
        SerializeInfo[] fields = SerializeSetup.getSerializeInfos(this);
        JSONObject json = new JSONObject();

        try {
            for (SerializeInfo si : fields) {
                String key = si.key;
                if (key != null) {
                    Field f = si.field;
                    Class c = f.getType();

                    if (c == String.class || c == Uri.class) {
                        Object v = f.get(this);
                        // org.json drops a key put with null, so readFrom(JSONObject) on this
                        // output keeps the target's current String or Uri value.
                        json.put(key, v == null ? null : v.toString());
                    } else if (c == int.class) {
                        int v = f.getInt(this);
                        json.put(key, v);
                    } else if (c == long.class) {
                        long v = f.getLong(this);
                        json.put(key, v);
                    } else if (c == boolean.class) {
                        boolean v = f.getBoolean(this);
                        json.put(key, v);
                    } else {
                        // Any other keyed type, such as Integer or a List, ends the whole
                        // conversion with a RuntimeException.
                        throw new IllegalAccessException("unknown property type " + c + " of " + f);
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return json;
    }

    /*
     * Generate a contentvalues.
     *
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        toContentValues(cv);
        return cv;
    }

    /*
     * Generate a contentvalues.
     *
     * @param cv ContentValues
     *
     * @return ContentValues
     */
    public ContentValues toContentValues(ContentValues cv) {
        // Fills the given ContentValues, replacing entries with the same keys, and returns that
        // same object.
        SerializeInfo[] fields = SerializeSetup.getSerializeInfos(this);
        try {
            for (SerializeInfo si : fields) {
                String key = si.key;
                if (key != null) {
                    Field f = si.field;
                    Object v = f.get(this);
                    Class c = f.getType();

                    if (c == String.class || c == Uri.class) {
                        cv.put(key, v == null ? null : v.toString());
                    } else if (c == int.class) {
                        // Since the field is int, f.get returns a boxed Integer, so this cast
                        // holds; the long case matches the same way.
                        cv.put(key, (Integer) v);
                    } else if (c == long.class) {
                        cv.put(key, (Long) v);
                    } else if (c == boolean.class) {
                        // Stores booleans as 1 or 0: true hashes to 1231, matches hashCodeOfTrue
                        // and is stored as ONE.
                        v = (v != null && (((Boolean) v).hashCode() == hashCodeOfTrue))
                                ? ONE : ZERO;
                        cv.put(key, (Integer) v);
                    } else {
                        throw new IllegalAccessException("unknown property type " + c + " of " + f);
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return cv;
    }

    /**
     * object equality.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Needs the exact same class, so a subclass instance never equals a parent instance, even
        // with matching fields.
        if (o == null || (o.getClass() != getClass())) {
            return false;
        }

        // Every listed field is compared, including those with a null key.
        SerializeInfo[] fields = SerializeSetup.getSerializeInfos(this);

        try {
            for (SerializeInfo si : fields) {
                Object mine = si.field.get(this);
                Object other = si.field.get(o);

                if (mine == null) {
                    if (other != null) {
                        return false;
                    }
                } else {
                    if (!mine.equals(other)) {
                        return false;
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        return true;
    }

    /**
     * object hash code, consistent with equals.
     */
    @Override
    public int hashCode() {
        int h = 0;
        try {
            for (SerializeInfo si : SerializeSetup.getSerializeInfos(this)) {
                Object v = si.field.get(this);
                // Folds hashes in the same field order equals uses; two fields hashing 3 and 5
                // give 31 * 3 + 5 = 98.
                h = 31 * h + (v == null ? 0 : v.hashCode());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return h;
    }

    /**
     * @return string text for this object.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        toString(sb, ", ");
        return sb.toString();
    }

    /**
     * Appends key:value plus formatHint for each keyed field, then cuts the last formatHint, so a
     * = 1 and b = "x" with ", " give "a:1, b:x".
     */
    public void toString(StringBuilder sb, String formatHint) {
        SerializeInfo[] fields = SerializeSetup.getSerializeInfos(this);
        try {
            for (SerializeInfo si : fields) {
                if (si.key != null) {
                    sb.append(si.key).append(':');
                    sb.append(si.field.get(this));
                    sb.append(formatHint);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException();
        }

        sb.setLength(sb.length() - formatHint.length());
    }

    protected NFMSerializable() {
        // Declare protected
    }

    /**
     * Returns a Boolean as is and parses a non-empty String without regard to case, so "TRUE"
     * gives true and "1" gives false; an empty string, another type such as Integer 1, or an
     * exception gives defaultValue.
     */
    public static boolean getBooleanSafe(final Bundle bundle, final String key, final boolean defaultValue) {
        try {
            Object v = bundle.get(key);
            if (v == null) {
                return defaultValue;
            }
            if (v.getClass() == Boolean.class) {
                return (Boolean) v;
            } else if (v.getClass() == String.class) {
                String valueString = (String) v;
                if (TextUtils.isEmpty(valueString)) {
                    return defaultValue;
                }
                return Boolean.parseBoolean(valueString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    /**
     * Returns Integer and Long values as a long and parses a String, so "42" gives 42 while "4.2"
     * or "" throws, is printed and gives defaultValue; other types also give defaultValue.
     */
    public static long getIntegerSafe(final Bundle bundle, final String key, final long defaultValue) {
        try {
            Object v = bundle.get(key);
            if (v == null) {
                return defaultValue;
            }
            if (v.getClass() == Integer.class) {
                return (Integer) v;
            } else if (v.getClass() == Long.class) {
                return (Long) v;
            } else if (v.getClass() == String.class) {
                String valueString = (String) v;
                return Long.parseLong(valueString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }
}
