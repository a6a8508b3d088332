/*
 * Keeps a Bundle of string values as a JSON file in the file manager's files directory, one
 * instance per file name chosen by the three factories. save writes the Bundle as an array of
 * key/value objects and only then replaces the in-memory cache. reset clears the cache and
 * rebuilds it from disk, and load returns the cache, calling reset whenever the cache is null. All
 * three synchronize on the instance, so two instances for the same file share neither cache nor
 * lock.
 */
package de.lorsatec.android.securestoragelibrary;

import android.os.Bundle;
import android.text.TextUtils;

import com.brivirix.hd3.domain.manager.FileManager;
import com.securepreferences.NxCryptoException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurePrefs {
    private static final String FILE_NAME = "SecurePrefs";
    private static final String FILE_NAME_V2 = "SecurePrefsV2";
    private static final String FILE_NAME_V3 = "SecurePrefsV3";

    private final FileManager mFileManager;
    private final String mFileName;

    private static final String EXTRA_KEY = "key";
    private static final String EXTRA_VALUE = "value";

    /**
     * Null means not loaded yet, or the file was absent, empty, unparsable or saved from a null
     * Bundle, so load reads the disk again.
     */
    private Bundle mBundle;

    private SecurePrefs(FileManager fileManager, String filename) {
        this.mFileManager = fileManager;
        this.mFileName = filename;
    }

    public static SecurePrefs createPrefsV3(FileManager fileManager) {
        return new SecurePrefs(fileManager, FILE_NAME_V3);
    }

    public static SecurePrefs createPrefsV2(FileManager fileManager) {
        return new SecurePrefs(fileManager, FILE_NAME_V2);
    }

    public static SecurePrefs createPrefs(FileManager fileManager) {
        return new SecurePrefs(fileManager, FILE_NAME);
    }

    public synchronized void save(Bundle config) throws NxCryptoException {
        File dir = mFileManager.getFilesDir();
        File secureFile = new File(dir, mFileName);

        // A null config writes an empty file, which reset later treats as no data.
        String jsonResult = "";
        if (config != null) {
            JSONArray result = new JSONArray();
            try {
                for (String key : config.keySet()) {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put(EXTRA_KEY, key);
                    // getString gives null for a non-string value, and org.json's put with null
                    // drops the entry, so that key is stored without a value and reloads as null.
                    jsonObj.put(EXTRA_VALUE, config.getString(key));
                    result.put(jsonObj);
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            jsonResult = result.toString();
        }

        // getBytes and reset's new String both use the platform default charset, so the two must
        // stay matched.
        ByteArrayInputStream in = new ByteArrayInputStream(jsonResult.getBytes());
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(secureFile);
            IOUtils.copy(in, out);
            out.flush();
            // The cache changes only after a successful write. On failure an NxCryptoException is
            // thrown and the previous bundle stays.
            mBundle = config;
        } catch (Exception e) {
            e.printStackTrace();
            throw new NxCryptoException("Write error -" + mFileName);
        } finally {
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(in);
        }
    }

    public synchronized Bundle load() {
        if (mBundle == null) {
            try {
                // Failures are printed and swallowed, so callers get null rather than an
                // exception.
                reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mBundle;
    }

    public synchronized void reset() throws NxCryptoException {
        // Cleared first so that every early return or exception below leaves the cache null.
        mBundle = null;
        JSONArray secureJson = null;
        File dir = mFileManager.getFilesDir();
        File secureFile = new File(dir, mFileName);
        if (!secureFile.exists()) {
            return;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
        FileInputStream in = null;
        try {
            in = new FileInputStream(secureFile);
            IOUtils.copy(in, out);
            out.flush();
        } catch (Exception e) {
            throw new NxCryptoException("Read error -" + mFileName);
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }

        String jsonData = new String(out.toByteArray());
        // An empty file or text that fails to parse leaves secureJson null and returns quietly
        // with no cache.
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                secureJson = new JSONArray(jsonData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (secureJson == null) return;
        int len = secureJson.length();
        // An empty array "[]" is an error, unlike an empty file.
        if (len == 0) throw new NxCryptoException("Empty file -" + mFileName);

        Bundle bundle = new Bundle();
        for (int i = 0; i < secureJson.length(); i++) {
            try {
                JSONObject jsonObj = secureJson.getJSONObject(i);
                // A missing key becomes the empty string, and a missing or JSON-null value becomes
                // null; e.g. [{"key":"a","value":"1"},{"key":"b"}] gives a="1", b=null, and a
                // repeated key keeps its last value.
                String key = jsonObj.optString(EXTRA_KEY);
                String value = null;
                if (!jsonObj.isNull(EXTRA_VALUE)) {
                    value = jsonObj.optString(EXTRA_VALUE);
                }
                bundle.putString(key, value);
            } catch (Exception e) {
                e.printStackTrace();
                // One element that is not an object aborts the whole load, so no partial bundle is
                // cached.
                throw new NxCryptoException("Empty file -" + mFileName);
            }
        }

        mBundle = bundle;
    }
}
