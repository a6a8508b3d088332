/*
 * Persists one NxCompliance as an encrypted JSON file and reads it back. save turns the compliance
 * into a JSON object, encodes its text and passes it through FileManager.encrypted into the file;
 * load reverses this with FileManager.decrypted and NxCompliance.readFrom. The target path is
 * mutable state, so a setFileName call changes where every later save and load goes. When the
 * stored text is a legacy key/value array, load converts it and saves it back in object form.
 */
package com.brivirix.hd3.domain.restriction;

import android.content.Context;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.domain.manager.FileManager;
import com.securepreferences.NxCryptoException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;

public class NxComplianceSerializer {
    private final String TAG = NxComplianceSerializer.class.getSimpleName();
    private final Context context;
    private final FileManager fileManager;
    /**
     * Full path of the compliance file; the constructor takes it as given, while setFileName
     * derives it from a key.
     */
    private String filename;

    private static final String KEY = "key";
    private static final String VALUE = "value";

    public NxComplianceSerializer(Context context, String filename, FileManager fileManager) {
        this.context = context;
        this.filename = filename;
        this.fileManager = fileManager;
    }

    /**
     * When asked, deletes the file at the current path first, then retargets to the path
     * NxCompliance.buildComplianceFilename derives from the given key; nothing is written to the
     * new path here.
     */
    public void setFileName(String filename, boolean deleteOldFile) {
        if (deleteOldFile) {
            File file = new File(this.filename);
            if (file.exists()) {
                file.delete();
            }
        }

        this.filename = NxCompliance.buildComplianceFilename(context, filename);
    }

    /**
     * Returns the byte count reported by FileManager.encrypted, or -1 when any step throws; the
     * output stream is closed on both paths, and close failures are ignored.
     */
    public long save(NxCompliance compliance) {
        long bytesWritten = 0;
        FileOutputStream fout = null;

        try {
            fout = new FileOutputStream(filename);
            JSONObject jsonObject = compliance.toJSONObject();
            // The JSON text is encoded with the platform default charset, and load decodes it the
            // same way through new String.
            InputStream inputStream = new ByteArrayInputStream(jsonObject.toString().getBytes());
            bytesWritten = fileManager.encrypted(inputStream, fout);
            fout.flush();
            inputStream.close();
        } catch (Exception e) {
            LogTimber.tag(TAG).wtf(e, "failed to save compliance.\n");
            bytesWritten = -1L;
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                }
            }
        }

        LogTimber.tag(TAG).v("compliance [%s] saved. %d bytes.", filename, bytesWritten);

        return bytesWritten;
    }

    /**
     * Returns null when the file is absent; read and parse failures are logged rather than thrown
     * to the caller.
     */
    public NxCompliance load() {
        File file = new File(filename);
        if (!file.exists()) {
            LogTimber.tag(TAG).v("compliance [%s] loaded.", filename);
            LogTimber.tag(TAG).v("!!! -EMPTY-");
            return null;
        }

        NxCompliance compliance = null;
        BufferedInputStream bis = null;

        try {
            bis = new BufferedInputStream(new FileInputStream(filename));
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            fileManager.decrypted(bis, byteOutputStream);
            byteOutputStream.flush();
            byteOutputStream.close();
            bis.close();

            compliance = new NxCompliance();
            try {
                JSONObject jsonObject = new JSONObject(new String(byteOutputStream.toByteArray()));
                compliance.readFrom(jsonObject);
            } catch (Exception e) {
                // older format: an array of key/value items; convert it and store it in the new format
                JSONArray jsonArray = new JSONArray(new String(byteOutputStream.toByteArray()));
                // If the text is not a JSON array either, that exception reaches the outer catch
                // and load returns null.
                JSONObject newJsonObject = new JSONObject();
                // Items are read from last to first, so when a key repeats the earliest item wins:
                // for items a=1 then a=2, index 1 puts 2 and index 0 then overwrites it with 1.
                // Missing key or value fields become empty strings through optString.
                int k = jsonArray.length();
                while (--k >= 0) {
                    JSONObject obj = jsonArray.getJSONObject(k);
                    String key = obj.optString(KEY);
                    String value = obj.optString(VALUE);
                    newJsonObject.put(key, value);
                }
                compliance.readFrom(newJsonObject);
                // Rewrites the file in object form, so the next load takes the direct readFrom
                // path.
                save(compliance);
                LogTimber.tag(TAG).i("Changed the format of Json of compliance object.");
            }
        } catch (NxCryptoException e) {
            LogTimber.tag(TAG).wtf(e, "failed to load compliance (cipher)");
        } catch (Exception e) {
            LogTimber.tag(TAG).wtf(e, "failed to load compliance.\n");
            compliance = null;
        } finally {
            // Closes the stream again here so it is released even when decryption or parsing
            // throws before the close above.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        LogTimber.tag(TAG).v("compliance [%s] loaded.", filename);
        LogTimber.tag(TAG).v("!!! %s", compliance != null ? compliance.toString() : "-EMPTY-");

        return compliance;
    }
}
