/*
 * Platform contract for the app's file storage. It creates plain, secure, memory-backed and master
 * IFile variants, temp and cache files, and per-account attachment, thumbnail and DRM paths and
 * URIs. It also covers chat room files, signature images, zip archives, and copies to download or
 * save-as folders. Many methods take an account id together with an item id. Streams can be
 * wrapped by newSecureStream or passed through encrypted and decrypted. IAttachmentResponse is a
 * nested callback for copying attachment streams.
 */
package com.brivirix.hd3.domain.manager;

import android.net.Uri;
import android.util.Base64DataException;

import com.brivirix.hd3.domain.entity.AttachmentEntity;
import com.brivirix.hd3.domain.entity.AttachmentFormat;
import com.brivirix.hd3.domain.model.ExternalFile;
import com.brivirix.hd3.domain.model.FileMeta;
import com.brivirix.hd3.domain.model.InlineImage;
import com.brivirix.hd3.domain.model.signature.SignatureImageFile;
import com.brivirix.hd3.domain.model.virtual.Attachment;
import com.brivirix.hd3.domain.platform.MemoryFileData;
import com.brivirix.hd3.domain.platform.cypher.file.AttachmentOutputFile;
import com.brivirix.hd3.domain.platform.cypher.file.IFile;
import com.securepreferences.NxCryptoException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileManager {
    IFile newFile(File parent);

    IFile createCacheTempFile(String prefix);

    int getFileLength(File file);

    int getUriFileLength(String attachmentUri);

    InputStream getInputStream(String uri);

    IFile createTempFile(String prefix, String suffix, File parentFolder);

    IFile createCacheTempFile(String prefix, String suffix);

    void saveAttachment(InputStream in, AttachmentEntity attachment) throws Base64DataException;

    IFile newCacheFile(File cacheParentFolder);

    IFile newStorageFile(long accountId, long mailboxId, String storageFolder);

    File getFilesDir();

    IFile newMemory(MemoryFileData memoryFileData);

    void deleteStartsWith(String prefix);

    /**
     * Wraps an existing buffered input stream in a secured one and may fail with
     * GeneralSecurityException; the output overload below does the same for output streams.
     */
    BufferedInputStream newSecureStream(BufferedInputStream bufferedInputStream) throws GeneralSecurityException;

    BufferedOutputStream newSecureStream(BufferedOutputStream bufferedOutputStream) throws GeneralSecurityException;

    IFile newPlainFile(File parent);

    File getCacheDir();

    File getAttachmentDirectory(long accountId);

    File getOldSignatureDirectory(long accountId);

    /**
     * A null return is allowed, so callers must check before reading; the Uri overload below has
     * the same contract.
     */
    @Nullable
    InputStream openInputStream(@NotNull String signatureImage) throws IOException;

    @Nullable
    InputStream openInputStream(@NotNull Uri imageUri) throws IOException;

    IFile newMasterFile(File parent);

    void deleteInlineImageAttachment(long attachmentId, long sourceAccountId);

    void deleteAttachments(long sourceAccountId, long accountId);

    String normalizeName(String name);

    void clearImapSyncCache(String crop);

    /**
     * Returns a long, and both this method and decrypted report crypto failure with
     * NxCryptoException rather than IOException.
     */
    long encrypted(InputStream in, OutputStream out) throws NxCryptoException;

    void decrypted(FilterInputStream in, OutputStream out) throws NxCryptoException;

    /**
     * These three take the same account id and attachment id pair: one opens a raw output stream,
     * one returns an AttachmentOutputFile, and one opens a thumbnail stream.
     */
    OutputStream openAttachmentOutputStream(long accountId, long id);

    AttachmentOutputFile createAttachmentOutFile(long accountId, long id);

    OutputStream openThumbnailAttachmentUri(long accountId, long id);

    ExternalFile createFile(@NotNull Uri uri, String mimeType, BitmapManager bitmapManager);

    IFile createFile(String dstName, Uri uri);

    /**
     * Chat files are addressed by room id plus attachment id. createChatFile is marked non-null,
     * while the preview and Uri variants carry no nullness annotation.
     */
    @NotNull
    IFile createChatFile(long roomId, @NotNull String attachmentId);

    IFile createChatFilePreview(long roomId, @NotNull String attachmentId);

    Uri createChatFileUri(long roomId, @NotNull String attachmentId);

    Uri createChatFilePreviewUri(long roomId, @NotNull String attachmentId);

    File createChatCacheFile(@NotNull String attachmentId);

    @NotNull
    File getChatFileDir();

    @NotNull
    File getChatRoomFileDir(long roomId);

    OutputStream openOutputStream(Uri destinationUri);

    @NotNull
    File getEncryptedMIME(long virtualMailboxId, long messageId);

    File getAttachmentFilename(long id, long attachmentId);

    File getThumbnailAttachmentFilename(long id, long attachmentId);

    String createAttachmentFileUri(long id, long attachmentId, AttachmentFormat format);

    Uri getAttachmentUri(long id, long attachmentId);

    Uri getDRMAttachmentUri(long id, long attachmentId);

    Uri getThumbnailAttachmentUri(long id, long attachmentId);

    @NotNull
    String generateCacheAccountKey(long accountId);

    void clearTempFiles();

    IFile createMsalTokenFile();

    /**
     * Both overloads return a nullable string, so a null result must be handled; the second lets
     * the caller choose the destination name.
     */
    @Nullable
    String attachmentToCache(@NotNull Attachment attachment, long accountId);

    @Nullable
    String attachmentToCache(@NotNull Attachment attachment, long accountId, String dstName);

    @Nullable
    String inlineImageToCache(@NotNull InlineImage inlineImage, long accountId);

    /**
     * Both copyToCache overloads return a non-null Path and take pbxCache as their last argument;
     * the string form accepts a null source URI.
     */
    @NotNull
    Path copyToCache(@NotNull Attachment src, @NotNull Path pbxCache);

    @NotNull
    Path copyToCache(@Nullable String sourceUri, @NotNull String sourceName, @NotNull Path pbxCache);

    void clearPreferences();

    File getDownloadFolder();

    /**
     * Download and save-as copies exist both for an Attachment and for a plain string source, and
     * each also takes pbxCache.
     */
    void copyToDownloadFolder(@NotNull Attachment src, @NotNull Path pbxCache);

    void copyToDownloadFolder(@NotNull String src, @NotNull Path pbxCache);

    void copyToSaveAsFolder(@NotNull Attachment src, @NotNull Path to, @NotNull Path pbxCache);

    void copyToSaveAsFolder(@NotNull String dst, @NotNull Path to, @NotNull Path pbxCache);

    File makeZip(@NotNull String zipName, @NotNull List<Pair<String, File>> fileList);

    File moveToDownloadFolder(File file);

    @NotNull
    Uri createExternalAccessUri(@NotNull File file);

    Path fileToCache(File file);

    boolean isNotExist(@Nullable String filePath);

    @NotNull
    IFile createEmlAttachmentFile(@Nullable String boundry, @NotNull String fileName, @NotNull String id);

    void deleteSignatureImages(@Nullable List<SignatureImageFile> images);

    /**
     * Returns a string paired with a list of SignatureImageFile for the given signature id; the
     * input list must be non-null.
     */
    @NotNull
    Pair<String, List<SignatureImageFile>> copyToSignatureFolder(@NotNull String signatureId, @NotNull List<SignatureImageFile> files);

    File getMediaScratchFile(String name);

    String getMediaScratchFilePath(String name);

    InputStream openResourceStream(String name);

    boolean createZipFile(List<FileMeta> files, String fileName);

    /**
     * Takes a maxSize limit and returns a nullable pair of string and long, so callers must handle
     * null.
     */
    @Nullable
    Pair<String, Long> moveToInternal(@NotNull Uri uri, @Nullable String name, long accountId, long maxSize);

    /**
     * Callback for copying one attachment: begin gets the total size and returns a boolean,
     * copyAll moves the whole stream, copy works on an offset and size and returns an int, and end
     * takes no arguments.
     */
    interface IAttachmentResponse {
        boolean begin(long totalSize);

        void copyAll(long totalSize, InputStream in, OutputStream out) throws IOException;

        int copy(int offset, int size, InputStream in, OutputStream out, long totalSize) throws IOException;

        void end();

        boolean isInline();

        long getAccountId();
    }
}
