package com.brivirix.hd3.domain.utils;

import android.text.TextUtils;

import com.google.android.mail.common.base.Strings;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.brivirix.hd3.domain.platform.cypher.file.IFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static state and static methods. The static initializer finishes before any method
 * can run, so every caller sees the same fully built table.
 */
public class MimeTable {
    /**
     * Shared extension-to-type table, keyed mostly by lower-case extensions; the methods here only
     * read it after the static initializer has filled it.
     */
    private static HashMap<String, String> sMimeTable;

    /**
     * Thumbnail size in pixels, square by default.
     */
    private static int THUMBNAIL_WIDTH = 62;
    /**
     * Copies the width once at class load, so both sides are 62; later changes to the width do not
     * carry over to the height.
     */
    private static int THUMBNAIL_HEIGHT = THUMBNAIL_WIDTH;

    /**
     * Treated like the generic octet-stream type: getMimeType(contentType, displayName) and
     * getSafeMimeType both replace it because it says nothing about the file's real format.
     */
    private static final String WBXML_STREAM_TYPE = "application/vnd.ms-sync.wbxml";
    public static final String PDF = "application/pdf";
    public static final String MIME_TYPE_RFC822 = "message/rfc822";
    private static final String TEXT_PLAIN = "text/plain";


    /**
     * MIME type to use for unknown types. For now we use octet-stream
     */
    @VisibleForTesting
    static final String GENERIC_MIMETYPE = "application/octet-stream";

    /**
     * The three content types that isEml accepts; "msg" and "mht" in the table map onto two of
     * them, and "eml" maps onto the RFC 822 one.
     */
    @VisibleForTesting
    private static final Set<String> EML_ATTACHMENT_CONTENT_TYPES =
            ImmutableSet.of(MIME_TYPE_RFC822, "application/eml", "application/vnd.ms-outlook");

    static {
        // HashMap rounds a requested capacity of 300 up to 512 buckets, which at the default 0.75
        // load factor allows 384 entries before a resize; the roughly three hundred puts below
        // stay under that.
        sMimeTable = new HashMap<String, String>(300); // 적당한 값
        // Uses the same PDF constant that getContentTypeByMagicCode returns, so a name-based
        // lookup and a byte-sniffed result compare equal.
        sMimeTable.put("pdf", PDF);

        //Document
        sMimeTable.put("doc", "application/msword");
        // The Office extensions in this block are also listed in isWord, isExcel and isPpt, which
        // test the extension directly rather than through this table.
        sMimeTable.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        sMimeTable.put("xls", "application/vnd.ms-excel");
        sMimeTable.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        sMimeTable.put("ppt", "application/vnd.ms-powerpoint");

        //Addtional ----------------------------------------------------------begin
        sMimeTable.put("dot", "application/msword");
        // Keys are lower-case because getMimeType, getMimeTypeByExt, isSound and inferMimeType
        // lower-case the extension before the lookup; a mixed-case key would not be reached by
        // those paths.
        sMimeTable.put("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
        sMimeTable.put("docm", "application/vnd.ms-word.document.macroEnabled.12");
        sMimeTable.put("dotm", "application/vnd.ms-word.template.macroEnabled.12");

        sMimeTable.put("xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template");
        sMimeTable.put("xlsm", "application/vnd.ms-excel.sheet.macroEnabled.12");
        sMimeTable.put("xltm", "application/vnd.ms-excel.template.macroEnabled.12");
        sMimeTable.put("xlam", "application/vnd.ms-excel.addin.macroEnabled.12");
        sMimeTable.put("xlsb", "application/vnd.ms-excel.sheet.binary.macroEnabled.12");

        sMimeTable.put("ppa", "application/vnd.ms-powerpoint");
        sMimeTable.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        sMimeTable.put("potx", "application/vnd.openxmlformats-officedocument.presentationml.template");
        sMimeTable.put("ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow");
        sMimeTable.put("ppam", "application/vnd.ms-powerpoint.addin.macroEnabled.12");
        sMimeTable.put("pptm", "application/vnd.ms-powerpoint.presentation.macroEnabled.12");
        sMimeTable.put("potm", "application/vnd.ms-powerpoint.template.macroEnabled.12");
        sMimeTable.put("ppsm", "application/vnd.ms-powerpoint.slideshow.macroEnabled.12");
        //Addtional ----------------------------------------------------------end


        sMimeTable.put("ez", "application/andrew-inset");
        // The general table follows. When a key is put twice, HashMap keeps the later value, so
        // the entry placed further down is the one lookups return.
        sMimeTable.put("tsp", "application/dsptype");
        sMimeTable.put("spl", "application/futuresplash");
        sMimeTable.put("hta", "application/hta");
        sMimeTable.put("hqx", "application/mac-binhex40");
        sMimeTable.put("cpt", "application/mac-compactpro");
        sMimeTable.put("nb", "application/mathematica");
        sMimeTable.put("mdb", "application/msaccess");
        sMimeTable.put("oda", "application/oda");
        sMimeTable.put("ogg", "application/ogg");
        sMimeTable.put("key", "application/pgp-keys");
        sMimeTable.put("pgp", "application/pgp-signature");
        sMimeTable.put("prf", "application/pics-rules");
        sMimeTable.put("rar", "application/rar");
        sMimeTable.put("rss", "application/rss+xml");
        sMimeTable.put("apk", "application/vnd.android.package-archive");
        sMimeTable.put("cdy", "application/vnd.cinderella");
        sMimeTable.put("stl", "application/vnd.ms-pki.stl");
        sMimeTable.put("odb", "application/vnd.oasis.opendocument.database");
        sMimeTable.put("odf", "application/vnd.oasis.opendocument.formula");
        sMimeTable.put("odg", "application/vnd.oasis.opendocument.graphics");
        sMimeTable.put("otg", "application/vnd.oasis.opendocument.graphics-template");
        sMimeTable.put("odi", "application/vnd.oasis.opendocument.image");
        sMimeTable.put("ods", "application/vnd.oasis.opendocument.spreadsheet");
        sMimeTable.put("ots", "application/vnd.oasis.opendocument.spreadsheet-template");
        sMimeTable.put("odt", "application/vnd.oasis.opendocument.text");
        sMimeTable.put("odm", "application/vnd.oasis.opendocument.text-master");
        sMimeTable.put("ott", "application/vnd.oasis.opendocument.text-template");
        sMimeTable.put("oth", "application/vnd.oasis.opendocument.text-web");
        sMimeTable.put("cod", "application/vnd.rim.cod");
        sMimeTable.put("mmf", "application/vnd.smaf");
        sMimeTable.put("sdc", "application/vnd.stardivision.calc");
        sMimeTable.put("sda", "application/vnd.stardivision.draw");
        sMimeTable.put("sdd", "application/vnd.stardivision.impress");
        sMimeTable.put("sdp", "application/vnd.stardivision.impress");
        sMimeTable.put("smf", "application/vnd.stardivision.math");
        sMimeTable.put("sdw", "application/vnd.stardivision.writer");
        sMimeTable.put("vor", "application/vnd.stardivision.writer");
        sMimeTable.put("sgl", "application/vnd.stardivision.writer-global");
        sMimeTable.put("sxc", "application/vnd.sun.xml.calc");
        sMimeTable.put("stc", "application/vnd.sun.xml.calc.template");
        sMimeTable.put("sxd", "application/vnd.sun.xml.draw");
        sMimeTable.put("std", "application/vnd.sun.xml.draw.template");
        sMimeTable.put("sxi", "vnd.sun.xml.impress");
        sMimeTable.put("sti", "vnd.sun.xml.impress.template");
        sMimeTable.put("sxm", "vnd.sun.xml.math");
        sMimeTable.put("sxw", "application/vnd.sun.xml.writer");
        sMimeTable.put("sxg", "application/vnd.sun.xml.writer.global");
        sMimeTable.put("stw", "application/vnd.sun.xml.writer.template");
        sMimeTable.put("vsd", "application/vnd.visio");
        sMimeTable.put("abw", "application/x-abiword");
        sMimeTable.put("dmg", "application/x-apple-diskimage");
        sMimeTable.put("bcpio", "application/x-bcpio");
        sMimeTable.put("torrent", "application/x-bittorrent");
        sMimeTable.put("cdf", "application/x-cdf");
        sMimeTable.put("vcd", "application/x-cdlink");
        sMimeTable.put("pgn", "application/x-chess-pgn");
        sMimeTable.put("cpio", "application/x-cpio");
        sMimeTable.put("deb", "application/x-debian-package");
        sMimeTable.put("udeb", "application/x-debian-package");
        sMimeTable.put("dcr", "application/x-director");
        sMimeTable.put("dir", "application/x-director");
        sMimeTable.put("dxr", "application/x-director");
        sMimeTable.put("dms", "application/x-dms");
        sMimeTable.put("wad", "application/x-doom");
        sMimeTable.put("dvi", "application/x-dvi");
        sMimeTable.put("flac", "application/x-flac");
        sMimeTable.put("pfa", "application/x-font");
        sMimeTable.put("pfb", "application/x-font");
        sMimeTable.put("gsf", "application/x-font");
        sMimeTable.put("pcf", "application/x-font");
        sMimeTable.put("pcf.Z", "application/x-font");
        sMimeTable.put("mm", "application/x-freemind");
        // This second "spl" entry replaces the one put earlier, so a lookup of "spl" yields
        // application/x-futuresplash.
        sMimeTable.put("spl", "application/x-futuresplash");
        sMimeTable.put("gnumeric", "application/x-gnumeric");
        sMimeTable.put("sgf", "application/x-go-sgf");
        sMimeTable.put("gcf", "application/x-graphing-calculator");
        sMimeTable.put("gtar", "application/x-gtar");
        sMimeTable.put("tgz", "application/x-gtar");
        sMimeTable.put("taz", "application/x-gtar");
        sMimeTable.put("hdf", "application/x-hdf");
        sMimeTable.put("ica", "application/x-ica");
        sMimeTable.put("ins", "application/x-internet-signup");
        sMimeTable.put("isp", "application/x-internet-signup");
        sMimeTable.put("iii", "application/x-iphone");
        sMimeTable.put("iso", "application/x-iso9660-image");
        sMimeTable.put("jmz", "application/x-jmol");
        sMimeTable.put("chrt", "application/x-kchart");
        sMimeTable.put("kil", "application/x-killustrator");
        sMimeTable.put("skp", "application/x-koan");
        sMimeTable.put("skd", "application/x-koan");
        sMimeTable.put("skt", "application/x-koan");
        sMimeTable.put("skm", "application/x-koan");
        sMimeTable.put("kpr", "application/x-kpresenter");
        sMimeTable.put("kpt", "application/x-kpresenter");
        sMimeTable.put("ksp", "application/x-kspread");
        sMimeTable.put("kwd", "application/x-kword");
        sMimeTable.put("kwt", "application/x-kword");
        sMimeTable.put("latex", "application/x-latex");
        sMimeTable.put("lha", "application/x-lha");
        sMimeTable.put("lzh", "application/x-lzh");
        sMimeTable.put("lzx", "application/x-lzx");
        sMimeTable.put("frm", "application/x-maker");
        sMimeTable.put("maker", "application/x-maker");
        sMimeTable.put("frame", "application/x-maker");
        sMimeTable.put("fb", "application/x-maker");
        sMimeTable.put("book", "application/x-maker");
        sMimeTable.put("fbdoc", "application/x-maker");
        sMimeTable.put("mif", "application/x-mif");
        sMimeTable.put("wmd", "application/x-ms-wmd");
        sMimeTable.put("wmz", "application/x-ms-wmz");
        sMimeTable.put("msi", "application/x-msi");
        // The value is one of EML_ATTACHMENT_CONTENT_TYPES, so a ".msg" name resolved here makes
        // isEml return true.
        sMimeTable.put("msg", "application/vnd.ms-outlook");
        sMimeTable.put("pac", "application/x-ns-proxy-autoconfig");
        sMimeTable.put("nwc", "application/x-nwc");
        sMimeTable.put("o", "application/x-object");
        sMimeTable.put("oza", "application/x-oz-application");
        sMimeTable.put("p7r", "application/x-pkcs7-certreqresp");
        sMimeTable.put("crl", "application/x-pkcs7-crl");
        sMimeTable.put("gtl", "application/x-quicktimeplayer");
        sMimeTable.put("shar", "application/x-shar");
        sMimeTable.put("sit", "application/x-stuffit");
        sMimeTable.put("sv4cpio", "application/x-sv4cpio");
        sMimeTable.put("sv4crc", "application/x-sv4crc");
        sMimeTable.put("tar", "application/x-tar");
        sMimeTable.put("texinfo", "application/x-texinfo");
        sMimeTable.put("texi", "application/x-texinfo");
        sMimeTable.put("t", "application/x-troff");
        sMimeTable.put("roff", "application/x-troff");
        sMimeTable.put("man", "application/x-troff-man");
        sMimeTable.put("ustar", "application/x-ustar");
        sMimeTable.put("src", "application/x-wais-source");
        sMimeTable.put("wz", "application/x-wingz");
        sMimeTable.put("webarchive", "application/x-webarchive");
        sMimeTable.put("crt", "application/x-x509-ca-cert");
        sMimeTable.put("xcf", "application/x-xcf");
        sMimeTable.put("fig", "application/x-xfig");
        sMimeTable.put("snd", "audio/basic");
        sMimeTable.put("mid", "audio/midi");
        sMimeTable.put("midi", "audio/midi");
        sMimeTable.put("kar", "audio/midi");
        sMimeTable.put("mpga", "audio/mpeg");
        sMimeTable.put("mpega", "audio/mpeg");
        sMimeTable.put("mp2", "audio/mpeg");
        sMimeTable.put("mp3", "audio/mpeg");
        sMimeTable.put("m4a", "audio/mpeg");
        sMimeTable.put("sid", "audio/prs.sid");
        sMimeTable.put("aif", "audio/x-aiff");
        sMimeTable.put("aiff", "audio/x-aiff");
        sMimeTable.put("aifc", "audio/x-aiff");
        sMimeTable.put("gsm", "audio/x-gsm");
        sMimeTable.put("m3u", "audio/x-mpegurl");
        sMimeTable.put("wma", "audio/x-ms-wma");
        sMimeTable.put("wax", "audio/x-ms-wax");
        sMimeTable.put("rm", "audio/x-pn-realaudio");
        sMimeTable.put("ram", "audio/x-pn-realaudio");
        sMimeTable.put("ra", "audio/x-realaudio");
        sMimeTable.put("pls", "audio/x-scpls");
        sMimeTable.put("sd2", "audio/x-sd2");
        sMimeTable.put("wav", "audio/x-wav");
        sMimeTable.put("aac", "audio/aac");
        sMimeTable.put("bmp", "image/bmp");
        sMimeTable.put("gif", "image/gif");
        sMimeTable.put("cur", "image/ico");
        sMimeTable.put("ief", "image/ief");
        sMimeTable.put("jpeg", "image/jpeg");
        sMimeTable.put("jpg", "image/jpeg");
        sMimeTable.put("jpe", "image/jpeg");
        sMimeTable.put("pcx", "image/pcx");
        sMimeTable.put("png", "image/png");
        sMimeTable.put("heic", "image/heif");
        sMimeTable.put("svg", "image/svg+xml");
        sMimeTable.put("svgz", "image/svg+xml");
        sMimeTable.put("tiff", "image/tiff");
        sMimeTable.put("tif", "image/tiff");
        sMimeTable.put("webp", "image/webp");
        sMimeTable.put("djvu", "image/vnd.djvu");
        sMimeTable.put("djv", "image/vnd.djvu");
        sMimeTable.put("wbmp", "image/vnd.wap.wbmp");
        sMimeTable.put("ras", "image/x-cmu-raster");
        sMimeTable.put("cdr", "image/x-coreldraw");
        sMimeTable.put("pat", "image/x-coreldrawpattern");
        sMimeTable.put("cdt", "image/x-coreldrawtemplate");
        // Replaces the earlier "cpt" entry, so "cpt" resolves to the image type rather than the
        // application type.
        sMimeTable.put("cpt", "image/x-corelphotopaint");
        sMimeTable.put("ico", "image/x-icon");
        sMimeTable.put("art", "image/x-jg");
        sMimeTable.put("jng", "image/x-jng");
        sMimeTable.put("psd", "image/x-photoshop");
        sMimeTable.put("pnm", "image/x-portable-anymap");
        sMimeTable.put("pbm", "image/x-portable-bitmap");
        sMimeTable.put("pgm", "image/x-portable-graymap");
        sMimeTable.put("ppm", "image/x-portable-pixmap");
        sMimeTable.put("rgb", "image/x-rgb");
        sMimeTable.put("xbm", "image/x-xbitmap");
        sMimeTable.put("xpm", "image/x-xpixmap");
        sMimeTable.put("xwd", "image/x-xwindowdump");
        sMimeTable.put("igs", "model/iges");
        sMimeTable.put("iges", "model/iges");
        sMimeTable.put("msh", "model/mesh");
        sMimeTable.put("mesh", "model/mesh");
        sMimeTable.put("silo", "model/mesh");
        sMimeTable.put("ics", "text/calendar");
        sMimeTable.put("icz", "text/calendar");
        sMimeTable.put("csv", "text/comma-separated-values");
        sMimeTable.put("css", "text/css");
        sMimeTable.put("323", "text/h323");
        sMimeTable.put("uls", "text/iuls");
        sMimeTable.put("mml", "text/mathml");
        // Plain-text extensions; "txt" maps to the same string as TEXT_PLAIN, which inferMimeType
        // treats as too generic to trust.
        sMimeTable.put("txt", "text/plain");
        sMimeTable.put("log", "text/plain");
        sMimeTable.put("asc", "application/pgp-signature");
        sMimeTable.put("text", "text/plain");
        sMimeTable.put("diff", "text/plain");
        // Later replaced by the PowerPoint entry further down, so "pot" never resolves to
        // text/plain.
        sMimeTable.put("pot", "text/plain");
        sMimeTable.put("rtx", "text/richtext");
        sMimeTable.put("rtf", "text/rtf");
        sMimeTable.put("ts", "text/texmacs");
        sMimeTable.put("phps", "text/text");
        sMimeTable.put("tsv", "text/tab-separated-values");
        sMimeTable.put("bib", "text/x-bibtex");
        sMimeTable.put("boo", "text/x-boo");
        sMimeTable.put("h++", "text/x-c++hdr");
        sMimeTable.put("hpp", "text/x-c++hdr");
        sMimeTable.put("hxx", "text/x-c++hdr");
        sMimeTable.put("hh", "text/x-c++hdr");
        sMimeTable.put("c++", "text/x-c++src");
        sMimeTable.put("cpp", "text/x-c++src");
        sMimeTable.put("cxx", "text/x-c++src");
        sMimeTable.put("h", "text/x-chdr");
        sMimeTable.put("htc", "text/x-component");
        sMimeTable.put("csh", "text/x-csh");
        sMimeTable.put("c", "text/x-csrc");
        sMimeTable.put("d", "text/x-dsrc");
        sMimeTable.put("hs", "text/x-haskell");
        sMimeTable.put("java", "text/x-java");
        sMimeTable.put("lhs", "text/x-literate-haskell");
        sMimeTable.put("moc", "text/x-moc");
        sMimeTable.put("p", "text/x-pascal");
        sMimeTable.put("pas", "text/x-pascal");
        sMimeTable.put("gcd", "text/x-pcs-gcd");
        sMimeTable.put("etx", "text/x-setext");
        sMimeTable.put("tcl", "text/x-tcl");
        sMimeTable.put("tex", "text/x-tex");
        sMimeTable.put("ltx", "text/x-tex");
        sMimeTable.put("sty", "text/x-tex");
        sMimeTable.put("cls", "text/x-tex");
        sMimeTable.put("vcs", "text/x-vcalendar");
        sMimeTable.put("vcf", "text/x-vcard");
        // "3gp" is put twice with the same value, so the repeat changes nothing.
        sMimeTable.put("3gp", "video/3gpp");
        sMimeTable.put("3g2", "video/3gpp");
        sMimeTable.put("3gp", "video/3gpp");
        sMimeTable.put("dl", "video/dl");
        sMimeTable.put("dif", "video/dv");
        sMimeTable.put("dv", "video/dv");
        sMimeTable.put("fli", "video/fli");
        sMimeTable.put("mpeg", "video/mpeg");
        sMimeTable.put("mpg", "video/mpeg");
        sMimeTable.put("mpe", "video/mpeg");
        sMimeTable.put("mp4", "video/mp4");
        sMimeTable.put("VOB", "video/mp4");
        sMimeTable.put("qt", "video/quicktime");
        sMimeTable.put("mov", "video/quicktime");
        sMimeTable.put("mxu", "video/vnd.mpegurl");
        sMimeTable.put("lsf", "video/x-la-asf");
        sMimeTable.put("lsx", "video/x-la-asf");
        sMimeTable.put("mng", "video/x-mng");
        sMimeTable.put("asf", "video/x-ms-asf");
        sMimeTable.put("asx", "video/x-ms-asf");
        sMimeTable.put("wm", "video/x-ms-wm");
        sMimeTable.put("wmv", "video/x-ms-wmv");
        sMimeTable.put("wmx", "video/x-ms-wmx");
        sMimeTable.put("wvx", "video/x-ms-wvx");
        sMimeTable.put("avi", "video/x-msvideo");
        sMimeTable.put("movie", "video/x-sgi-movie");
        sMimeTable.put("ice", "x-conference/x-cooltalk");
        sMimeTable.put("sisx", "x-epoc/x-sisx-app");
        // Both HTML spellings give text/html; isImage and isMovieMimeType reject it because
        // neither prefix matches.
        sMimeTable.put("html", "text/html");
        sMimeTable.put("htm", "text/html");

        //Adding
        sMimeTable.put("xlw", "application/vnd.ms-excel");
        // These Excel extensions are also accepted by isExcel, keeping the table and the predicate
        // in step.
        sMimeTable.put("xla", "application/vnd.ms-excel");

        sMimeTable.put("xlc", "application/vnd.ms-excel");
        sMimeTable.put("xlm", "application/vnd.ms-excel");
        sMimeTable.put("xlt", "application/vnd.ms-excel");
        // Overwrites the earlier text/plain entry for "pot", so the table agrees with isPpt, which
        // also treats "pot" as a presentation.
        sMimeTable.put("pot", "application/vnd.ms-powerpoint");
        sMimeTable.put("pps", "application/vnd.ms-powerpoint");
        sMimeTable.put("xml", "application/xml");
        // Uses the RFC 822 constant so the result satisfies isEml.
        sMimeTable.put("eml", MIME_TYPE_RFC822);
        sMimeTable.put("hwp", "application/x-hwp");


        sMimeTable.put("zip", "application/zip");

        // "application/eml" is in EML_ATTACHMENT_CONTENT_TYPES, so ".mht" names resolved through
        // the table are handled as EML attachments.
        sMimeTable.put("mht", "application/eml");
        sMimeTable.put("rpmsg", "application/x-microsoft-rpmsg-message");

    }

    /**
     * Get the file extension for the mime type.
     * @param mimeType The mimeType to check.
     * @return Returns the file extension for the given mime type.
     */
    public static String getFileExt(String mimeType) {
        // Maps five image types back to an extension with case-insensitive comparison; it does not
        // consult the table. Comparing from the literal side means a null mimeType simply fails
        // every test.
        if("image/bmp".equalsIgnoreCase(mimeType)) {
            return "bmp";
        }

        else if("image/gif".equalsIgnoreCase(mimeType)) {
            return "gif";
        }

        else if("image/ico".equalsIgnoreCase(mimeType)) {
            // "image/ico" gives "ico" here, although the table maps "ico" to image/x-icon and
            // "cur" to image/ico, so the two directions do not round-trip.
            return "ico";
        }

        else if("image/jpeg".equalsIgnoreCase(mimeType)) {
            return "jpeg";
        }

        else if("image/png".equalsIgnoreCase(mimeType)) {
            return "png";
        }

        // Any other type, including null or an empty string, falls back to "sig".
        return "sig";
    }

    public static
    @NotNull String getMimeType(final String displayName) {
        // An empty or null name gives an empty string rather than the generic type, unlike an
        // unknown extension.
        if (TextUtils.isEmpty(displayName)) {
            return "";
        }

        // With no dot, lastIndexOf returns -1 and the whole name becomes the extension. For
        // example, "README" looks up "readme", finds nothing and returns octet-stream, while
        // "Report.PDF" yields "PDF", then "pdf", then application/pdf. A name ending in a dot
        // yields an empty extension and the generic type.
        final String extension = displayName.substring(displayName.lastIndexOf('.') + 1);
        final String mimeType = sMimeTable.get(extension.toLowerCase());
        if (mimeType == null) {
            return GENERIC_MIMETYPE;
        }
        return mimeType;
    }

    /**
     * Keeps the caller's content type unless it is uninformative, and only then derives one from
     * the display name. Either argument being null returns contentType unchanged.
     */
    public static String getMimeType(final String contentType, final String displayName) {
        if (contentType != null && displayName != null) {
            // Only the octet-stream and WBXML types are overridden; any specific type, even one
            // that contradicts the extension, is returned as given.
            if (contentType.equals(GENERIC_MIMETYPE) || contentType.equals(WBXML_STREAM_TYPE)) {
                final String extension = displayName.substring(displayName.lastIndexOf('.') + 1);
                // The result is the raw table lookup, so an unknown extension turns a generic
                // content type into null.
                return sMimeTable.get(extension.toLowerCase());
            }
        }
        return contentType;
    }


    /**
     * Drops MIME parameters. For example, "text/html; charset=utf-8" becomes "text/html"; null or
     * empty input is returned as is.
     */
    public static String getMimeTypeSafely(String contentType) {
        if (TextUtils.isEmpty(contentType)) {
            return contentType;
        }
        int index = contentType.indexOf(';');
        // A string with no ';' (index -1) or one that starts with ';' (index 0) is returned whole,
        // so the result is never an empty substring.
        if (index <= 0) {
            return contentType;
        }

        return contentType.substring(0, index);
    }

    public static String getSafeMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return "*/*";
        }

        if (mimeType.equals("application/octet-stream")
                || mimeType.equals("application/vnd.ms-sync.wbxml")) {
            return "*/*";
        }

        return mimeType;
    }


    public static String getMimeTypeSafety(String fileName) {
        String extension = FileExtUtils.getFilenameExtension(fileName);
        if (TextUtils.isEmpty(extension)) {
            return "*/*";
        }

        // The extension is used exactly as FileExtUtils returns it, with no lower-casing here, so
        // the lookup only hits keys that match its case.
        final String mimeType = sMimeTable.get(extension);
        if (!TextUtils.isEmpty(mimeType)) {
            return mimeType;
        }
        return "*/*";
    }

    /**
     * Case-insensitive test against a fixed list of word-processor extensions; null or empty gives
     * false.
     */
    public static boolean isWord(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return false;
        }

        if (ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx")) {
            return true;
        }

        if (ext.equalsIgnoreCase("dot") || ext.equalsIgnoreCase("dotx")) {
            return true;
        }

        // "wbk" and "hwdt" count as word documents even though the table has no entry for them, so
        // getMimeType gives them the generic type.
        if (ext.equalsIgnoreCase("wbk")) {
            return true;
        }

        if (ext.equalsIgnoreCase("hwdt")) {
            return true;
        }

        if (ext.equalsIgnoreCase("docm")) {
            return true;
        }

        if (ext.equalsIgnoreCase("dotm")) {
            return true;
        }

        return false;
    }

    /**
     * Case-insensitive test against a fixed list of spreadsheet extensions; null or empty gives
     * false.
     */
    public static boolean isExcel(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return false;
        }

        if (ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("xlsx")) {
            return true;
        }

        if (ext.equalsIgnoreCase("xlsm")) {
            return true;
        }
        if (ext.equalsIgnoreCase("xltx")) {
            return true;
        }
        // CSV counts as a spreadsheet here, while the table types it as
        // text/comma-separated-values.
        if (ext.equalsIgnoreCase("csv")) {
            return true;
        }

        // "cell" and "cbk" have no table entry, so they are spreadsheets for this check only.
        if (ext.equalsIgnoreCase("cell")) {
            return true;
        }

        if (ext.equalsIgnoreCase("cbk")) {
            return true;
        }

        if (ext.equalsIgnoreCase("xlw")) {
            return true;
        }

        if (ext.equalsIgnoreCase("xla")) {
            return true;
        }

        if (ext.equalsIgnoreCase("xlc")) {
            return true;
        }

        if (ext.equalsIgnoreCase("xlm")) {
            return true;
        }

        if (ext.equalsIgnoreCase("xlt")) {
            return true;
        }

        return false;
    }

    /**
     * Case-insensitive test against a fixed list of presentation extensions; null or empty gives
     * false.
     */
    public static boolean isPpt(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return false;
        }

        if (ext.equalsIgnoreCase("ppt") || ext.equalsIgnoreCase("ppa")) {
            return true;
        }

        if (ext.equalsIgnoreCase("pptx")) {
            return true;
        }

        if (ext.equalsIgnoreCase("potx")) {
            return true;
        }

        if (ext.equalsIgnoreCase("ppsx")) {
            return true;
        }

        if (ext.equalsIgnoreCase("ppam")) {
            return true;
        }

        if (ext.equalsIgnoreCase("ppam")) {
            return true;
        }

        if (ext.equalsIgnoreCase("pptm")) {
            return true;
        }

        if (ext.equalsIgnoreCase("potm")) {
            return true;
        }

        if (ext.equalsIgnoreCase("ppsm")) {
            return true;
        }

        // Matches the table, where "pot" ends up as application/vnd.ms-powerpoint.
        if (ext.equalsIgnoreCase("pot")) {
            return true;
        }

        // "sbk" and "show" have no table entry, so name-based lookups give them the generic type.
        if (ext.equalsIgnoreCase("sbk")) {
            return true;
        }

        if (ext.equalsIgnoreCase("show")) {
            return true;
        }

        if (ext.equalsIgnoreCase("pps")) {
            return true;
        }

        return false;
    }

    /**
     * Case-insensitive comparison with "pdf" only; it checks the extension, not the bytes.
     */
    public static boolean isPdf(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return false;
        }

        if (ext.equalsIgnoreCase("pdf")) {
            return true;
        }

        return false;
    }

    /**
     * Fixed list of audio extensions accepted for playback, independent of the table, so it can
     * differ from isSound.
     */
    public static boolean isSupportAudio(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return false;
        }

        if ("mp3".equalsIgnoreCase(ext)) {
            return true;
        } else if ("wav".equalsIgnoreCase(ext)) {
            return true;
        } else if ("aac".equalsIgnoreCase(ext)) {
            return true;
        } else if ("amr".equalsIgnoreCase(ext)) {
            // "amr" has no table entry, so isSupportAudio accepts it while isSound rejects it.
            return true;
        } else if ("flac".equalsIgnoreCase(ext)) {
            return true;
        } else if ("m4a".equalsIgnoreCase(ext)) {
            return true;
        } else if ("mid".equalsIgnoreCase(ext)) {
            return true;
        } else if ("ogg".equalsIgnoreCase(ext)) {
            return true;
        }

        return false;
    }

    public static boolean isSound(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return false;
        }

        // An unknown extension gives null and therefore false.
        String mimeType = sMimeTable.get(ext.toLowerCase());
        return (mimeType != null && mimeType.startsWith("audio")) ? true : false;
    }

    /**
     * Prefix test on a full MIME type string, not an extension; the match is case-sensitive and
     * null gives false.
     */
    public static boolean isMovieMimeType(String mimeType) {
        return (mimeType != null && mimeType.startsWith("video")) ? true : false;
    }

    /**
     * Case-insensitive comparison with "hwp" only; "hwpx" is not accepted here, though
     * isSupportDocView accepts it.
     */
    public static boolean isHwp(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return false;
        }

        if (ext.equalsIgnoreCase("hwp")) {
            return true;
        }
        return false;
    }

    /**
     * Returns contentType unchanged unless the file name has no extension and the file starts with
     * the PDF signature, in which case it returns PDF.
     */
    public static String getContentTypeByMagicCode(String contentType, IFile attachFile, String fileName) {
        InputStream is = null;
        try {
                // Sniffing happens only for names without an extension; when an extension exists,
                // the file is never opened.
                String ext = FileExtUtils.getFilenameExtension(fileName);
                if (TextUtils.isEmpty(ext)) {
                    is = attachFile.newBufferedInputStream();
                    // Only the first four bytes are examined, which is the length of the PDF
                    // signature.
                    byte[] buffer = new byte[4];
                    // "%PDF" signature
                    if (-1 != is.read(buffer, 0, 4)) {
                        // A read that returns 1 to 3 bytes still reaches this check; the bytes it
                        // did not fill keep their initial zero and cannot match the signature.
                        byte b0 = buffer[0];
                        byte b1 = buffer[1];
                        byte b2 = buffer[2];
                        byte b3 = buffer[3];
                        // On a match, the caller's content type is replaced even if it was already
                        // specific.
                        if (b0 == 0x25 && b1 == 0x50 && b2 == 0x44 && b3 == 0x46) {
                            contentType = MimeTable.PDF;
                        }
                    }
                }
        } catch (Exception e) {
            // Any Exception or Error is printed and swallowed, so a failing stream leaves the
            // original contentType as the result.
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path where it was opened, and a failure while closing
            // is ignored.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }

        return contentType;
    }

    public static boolean mimeTypeMatches(String mimeType, String matchAgainst) {
        Pattern pattern = Pattern.compile(matchAgainst.replaceAll("\\*", "\\.\\*"),
                Pattern.CASE_INSENSITIVE);
        return pattern.matcher(mimeType).matches();
    }

    /**
     * Returns true at the first pattern that matches; each pattern is compiled again on every
     * call.
     */
    public static boolean mimeTypeMatches(String mimeType, String[] matchAgainst) {
        for (String matchType : matchAgainst) {
            if (mimeTypeMatches(mimeType, matchType)) {
                return true;
            }
        }
        // An empty pattern array gives false.
        return false;
    }

    /**
     * Accepts both spellings; the table maps ".heic" to image/heif, which this check also covers.
     */
    public static boolean isHeifType(String mimeType) {
        if (Strings.isNullOrEmpty(mimeType)) {
            return false;
        }

        // A prefix test, so types with parameters such as "image/heif; x" still count; the match
        // is case-sensitive.
        return mimeType.startsWith("image/heic") || mimeType.startsWith("image/heif");
    }

    /**
     * Raw table lookup for a bare extension, lower-cased first. Empty input gives "" but an
     * unknown extension gives null, so callers must handle both.
     */
    public static String getMimeTypeByExt(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return "";
        }

        return sMimeTable.get(ext.toLowerCase());
    }

    /**
     * Builds a new list on each call with every extension whose type starts with "image/"; the
     * order follows HashMap iteration, which is not sorted.
     */
    public static List<String> getImageTypes() {
        final List<String> imageTypes = new ArrayList<>();

        // Each key appears once, so no extension is listed twice even when several extensions
        // share a type.
        sMimeTable.forEach((extension, mimeType) -> {
            if (mimeType.startsWith("image/")) {
                imageTypes.add(extension);
            }
        });

        return imageTypes;
    }

    /**
     * @return {@code true} if the content type is an image type.
     */
    public static boolean isImage(@Nullable final String contentType) {
        // The prefix check is case-sensitive, so "IMAGE/png" is not treated as an image.
        return (contentType != null) && contentType.startsWith("image/");
    }

    /**
     * Exact, case-sensitive set membership: "message/rfc822" matches, but "message/rfc822; x" does
     * not.
     */
    public static boolean isEml(@Nullable String contentType) {
        return EML_ATTACHMENT_CONTENT_TYPES.contains(contentType);
    }

    /**
     * @param fileName the file name
     * @return the lower-case file extension for the given fileName, or null if there is none
     */
    private static String getFilenameExtension(String fileName) {
        // Stays null whenever no usable extension exists.
        String extension = null;

        if (!TextUtils.isEmpty(fileName)) {
            int extensionIndex = fileName.lastIndexOf('.');

            // The dot must be neither the first nor the last character. ".bashrc" (index 0) and
            // "file." (dot at the end) both give null, while "a.b.TXT" gives "txt" from the last
            // dot.
            if ((extensionIndex > 0) && (extensionIndex < (fileName.length() - 1))) {
                extension = fileName.substring(extensionIndex + 1).toLowerCase();
            }
        }

        return extension;
    }

    @NotNull
    public static String inferMimeType(@Nullable final String name, @Nullable final String contentType) {
        // The extension comes back already lower-case, so it can be used directly as a table key.
        final String extension = getFilenameExtension(name);
        // Without an extension there is nothing to infer from, so the caller's type is kept, or ""
        // when it is empty too.
        if (TextUtils.isEmpty(extension)) {
            if (!TextUtils.isEmpty(contentType)) {
                return contentType;
            }

            return "";
        }

        // text/plain and octet-stream are treated as placeholders that the extension may override.
        final boolean isTextPlain = TEXT_PLAIN.equalsIgnoreCase(contentType);
        final boolean isGenericType = isTextPlain ||
                GENERIC_MIMETYPE.equalsIgnoreCase(contentType);

        String type = null;

        // The table is consulted only for generic or empty content types. For example, "photo.jpg"
        // with octet-stream gives image/jpeg, but "photo.jpg" with image/png skips the lookup.
        if (isGenericType || TextUtils.isEmpty(contentType)) {
            type = sMimeTable.get(extension);
        }
        if (!TextUtils.isEmpty(type)) {
            return type;
        }

        // Reached when the content type is specific or the extension is unknown, so any ".eml"
        // name ends up as message/rfc822 regardless of the declared type.
        if (extension.equals("eml")) {
            return MIME_TYPE_RFC822;
        }

        // A specific declared type that was not overridden is returned as given.
        if (!TextUtils.isEmpty(contentType)) {
            return contentType;
        }

        // Reached only when the extension is unknown to the table and contentType is empty;
        // generic types with unknown extensions leave by the check above.
        return GENERIC_MIMETYPE;
    }

    /**
     * Decides from the name alone whether a file is one of the listed Office, HWP or PDF formats;
     * the file content is never read.
     */
    public static boolean isSupportDocView(@Nullable final String filename) {
        if (TextUtils.isEmpty(filename)) {
            return false;
        }

        final String extension = getFilenameExtension(filename);
        if (TextUtils.isEmpty(extension)) {
            return false;
        }

        // getFilenameExtension already lower-cases, so this repeats that step and the comparisons
        // below can use equals.
        final String fileNameExt = extension.toLowerCase();

        // Exact list of accepted extensions; "hwpx" is accepted even though it has no table entry,
        // and formats such as "xlsm" or "ppsx" are not.
        return fileNameExt.equals("doc")
                || fileNameExt.equals("docx")
                || fileNameExt.equals("xls")
                || fileNameExt.equals("xlsx")
                || fileNameExt.equals("ppt")
                || fileNameExt.equals("pptx")
                || fileNameExt.equals("hwpx")
                || fileNameExt.equals("hwp")
                || fileNameExt.equals("pdf")
                ;
    }
}
