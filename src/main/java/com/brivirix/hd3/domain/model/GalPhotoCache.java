/*
 * Stores contact photo bytes as uniquely named files in a cache directory and returns a content
 * URI whose last segment is the Base64 of the file name. It also reads such files back and deletes
 * them in bulk. The prefix and suffix used by write() are the same ones that read() accepts and
 * that removeCacheFiles() deletes.
 */
package com.brivirix.hd3.domain.model;

import android.util.Base64;

import com.brivirix.hd3.LogTimber;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;

public class GalPhotoCache {

    private static final String TAG = "GalPhotoCache";
    private File cacheDir = null;
    private String cachePrefix = "galSearch_";
    private String cacheSuffix = ".galData";
    private String uri = null;

    /**
     * Leaves uri null, so write() on this instance always returns null.
     */
    public GalPhotoCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public GalPhotoCache(File cacheDir, String contentUri) {
        this.cacheDir = cacheDir;
        this.uri = contentUri;
    }

    public String write(byte[] photoBinary) {
        String uri = null;

        // Returns null, and creates no file, when either the directory or the base URI is missing.
        if (cacheDir == null || this.uri == null) {
            return uri;
        }

        FileOutputStream fos = null;
        try {
            File photoFile = File.createTempFile(cachePrefix, cacheSuffix, cacheDir);

            fos = new FileOutputStream(photoFile);
            fos.write(photoBinary);
            fos.flush();
            fos.close();

            LogTimber.tag(TAG).v("GAL Photo path: " + photoFile.getPath());

            // Only the file name, not its full path, is encoded, using the URL-safe Base64
            // alphabet.
            String filePath = new String(Base64.encode(photoFile.getName().getBytes(), Base64.URL_SAFE));

            uri = this.uri.toString() + "/" + filePath;

        } catch (Exception ex) {
            LogTimber.tag(TAG).v("failed to save gal photo");
        } finally {
            IOUtils.closeQuietly(fos);
        }

        LogTimber.tag(TAG).v("GAL Photo URI: " + uri);

        return uri;
    }

    public byte[] read(String photoFilePath) {
        // Only names carrying the cache prefix and suffix are resolved under cacheDir, anything
        // else gives null, and a null name throws.
        if (!validatePath(photoFilePath)) {
            return null;
        }

        File photo = new File(cacheDir, photoFilePath);
        // A missing file has length 0 and gives an empty array, and on a read failure the trace is
        // printed and the array is still returned.
        int size = (int) photo.length();

        byte[] data = new byte[size];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(photo);
            fis.read(data, 0, size);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fis);
        }

        return data;
    }

    private boolean validatePath(String photoFilePath) {
        if (photoFilePath.startsWith(cachePrefix) && photoFilePath.endsWith(cacheSuffix)) {
            return true;
        }

        return false;
    }

    public void removeCacheFiles() {
        if (cacheDir == null) {
            return;
        }

        LogTimber.v(TAG, "remove gal photo cache files.");

        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            String fileName = file.getName();
            // Same prefix and suffix test as validatePath, so other files in the directory are
            // kept, and delete failures are only logged.
            if (fileName.startsWith(cachePrefix) && fileName.endsWith(cacheSuffix)) {
                boolean result = file.delete();
                if (!result) {
                    LogTimber.tag(TAG).v("Failed to delete gal cache file " + fileName);
                }
            }
        }
    }
}
