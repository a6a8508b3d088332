/*
 * Maps a MIME type string to a file-name extension with a leading dot, for building file names
 * from a content type. A static initializer fills one private HashMap from type to bare extension
 * once, when the class is first used, and getFileExt only reads it after that. The lookup is an
 * exact, case-sensitive string match. Empty input, the generic binary type and any type missing
 * from the table all return an empty string rather than null, so a caller can append the result to
 * a base name without checking it.
 */
package com.brivirix.hd3.domain.status;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Holds no instance state, and getFileExt needs no setup call: the JVM finishes the static block
 * below before the first call to getFileExt runs, so every lookup sees the complete table.
 */
public class FileExtTable {

	// (mime type ---> file ext) mapping table
	private static HashMap<String, String> sKnownMimeTable;
	static {
		// HashMap rounds the requested capacity of 300 up to 512 buckets, giving a resize
		// threshold of 384 at the default load factor of 0.75; there are fewer than 290 puts
		// below, so the table never resizes while it is filled.
		sKnownMimeTable = new HashMap<String, String>(300);

		// application
		sKnownMimeTable.put("application/pdf", "pdf");
		// Keys are full type/subtype strings with no parameters, and values are stored without a
		// dot; getFileExt adds the dot when it returns a value.
		sKnownMimeTable.put("application/msword", "doc");
		sKnownMimeTable.put(
				"application/vnd.openxmlformats-officedocument.wordprocessingml.document",
				"docx");
		sKnownMimeTable.put("application/vnd.ms-excel", "xls");
		sKnownMimeTable.put(
				"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
				"xlsx");
		sKnownMimeTable.put("application/vnd.ms-powerpoint", "ppt");
		sKnownMimeTable.put(
				"application/vnd.openxmlformats-officedocument.wordprocessingml.template",
				"dotx");
		sKnownMimeTable.put(
				"application/vnd.openxmlformats-officedocument.spreadsheetml.template",
				"xltx");
		sKnownMimeTable.put("application/vnd.ms-excel.sheet.macroEnabled.12",
				"xlsm");
		sKnownMimeTable.put("application/vnd.ms-excel.template.macroEnabled.12",
				"xltm");
		sKnownMimeTable.put(
				"application/vnd.ms-excel.sheet.binary.macroEnabled.12", "xlsb");
		sKnownMimeTable.put(
				"application/vnd.openxmlformats-officedocument.presentationml.presentation",
				"pptx");
		sKnownMimeTable.put(
				"application/vnd.openxmlformats-officedocument.presentationml.template",
				"potx");
		sKnownMimeTable.put(
				"application/vnd.openxmlformats-officedocument.presentationml.slideshow",
				"ppsx");
		sKnownMimeTable.put("application/vnd.ms-powerpoint.addin.macroEnabled.12",
				"ppam");
		sKnownMimeTable.put(
				"application/vnd.ms-powerpoint.presentation.macroEnabled.12",
				"pptm");
		sKnownMimeTable.put(
				"application/vnd.ms-powerpoint.template.macroEnabled.12", "potm");
		sKnownMimeTable.put(
				"application/vnd.ms-powerpoint.slideshow.macroEnabled.12", "ppsm");
		sKnownMimeTable.put("application/andrew-inset", "ez");
		sKnownMimeTable.put("application/dsptype", "tsp");
		sKnownMimeTable.put("application/futuresplash", "spl");
		sKnownMimeTable.put("application/hta", "hta");
		sKnownMimeTable.put("application/mac-binhex40", "hqx");
		// Extensions may repeat across keys ("cpt" is also stored for a Corel type under image),
		// because the table only maps a type to an extension and is never searched in the other
		// direction.
		sKnownMimeTable.put("application/mac-compactpro", "cpt");
		sKnownMimeTable.put("application/mathematica", "nb");
		sKnownMimeTable.put("application/msaccess", "mdb");
		sKnownMimeTable.put("application/oda", "oda");
		sKnownMimeTable.put("application/ogg", "ogg");
		sKnownMimeTable.put("application/pgp-keys", "key");
		sKnownMimeTable.put("application/pgp-signature", "pgp");
		sKnownMimeTable.put("application/pics-rules", "prf");
		sKnownMimeTable.put("application/rar", "rar");
		sKnownMimeTable.put("application/rss+xml", "rss");
		sKnownMimeTable.put("application/vnd.android.package-archive", "apk");
		sKnownMimeTable.put("application/vnd.cinderella", "cdy");
		sKnownMimeTable.put("application/vnd.ms-pki.stl", "stl");
		sKnownMimeTable.put("application/vnd.oasis.opendocument.database", "odb");
		sKnownMimeTable.put("application/vnd.oasis.opendocument.formula", "odf");
		sKnownMimeTable.put("application/vnd.oasis.opendocument.graphics", "odg");
		sKnownMimeTable.put("application/vnd.oasis.opendocument.graphics-template",
				"otg");
		sKnownMimeTable.put("application/vnd.oasis.opendocument.image", "odi");
		sKnownMimeTable.put("application/vnd.oasis.opendocument.spreadsheet",
				"ods");
		sKnownMimeTable.put(
				"application/vnd.oasis.opendocument.spreadsheet-template", "ots");
		sKnownMimeTable.put("application/vnd.oasis.opendocument.text", "odt");
		sKnownMimeTable.put("application/vnd.oasis.opendocument.text-master", "odm");
		sKnownMimeTable.put("application/vnd.oasis.opendocument.text-template",
				"ott");
		sKnownMimeTable.put("application/vnd.oasis.opendocument.text-web", "oth");
		sKnownMimeTable.put("application/vnd.rim.cod", "cod");
		sKnownMimeTable.put("application/vnd.smaf", "mmf");
		sKnownMimeTable.put("application/vnd.stardivision.calc", "sdc");
		sKnownMimeTable.put("application/vnd.stardivision.draw", "sda");
		sKnownMimeTable.put("application/vnd.stardivision.impress", "sdd");
		sKnownMimeTable.put("application/vnd.stardivision.math", "smf");
		sKnownMimeTable.put("application/vnd.stardivision.writer", "sdw");
		sKnownMimeTable.put("application/vnd.stardivision.writer-global", "sgl");
		sKnownMimeTable.put("application/vnd.sun.xml.calc", "sxc");
		sKnownMimeTable.put("application/vnd.sun.xml.calc.template", "stc");
		sKnownMimeTable.put("application/vnd.sun.xml.draw", "sxd");
		sKnownMimeTable.put("application/vnd.sun.xml.draw.template", "std");
		sKnownMimeTable.put("vnd.sun.xml.impress", "sxi");
		sKnownMimeTable.put("vnd.sun.xml.impress.template", "sti");
		sKnownMimeTable.put("vnd.sun.xml.math", "sxm");
		sKnownMimeTable.put("application/vnd.sun.xml.writer", "sxw");
		sKnownMimeTable.put("application/vnd.sun.xml.writer.global", "sxg");
		sKnownMimeTable.put("application/vnd.sun.xml.writer.template", "stw");
		sKnownMimeTable.put("application/vnd.visio", "vsd");
		sKnownMimeTable.put("application/x-abiword", "abw");
		sKnownMimeTable.put("application/x-apple-diskimage", "dmg");
		sKnownMimeTable.put("application/x-bcpio", "bcpio");
		sKnownMimeTable.put("application/x-bittorrent", "torrent");
		sKnownMimeTable.put("application/x-cdf", "cdf");
		sKnownMimeTable.put("application/x-cdlink", "vcd");
		sKnownMimeTable.put("application/x-chess-pgn", "pgn");
		sKnownMimeTable.put("application/x-cpio", "cpio");
		sKnownMimeTable.put("application/x-debian-package", "deb");
		// put replaces any value already stored under the same key, so this type ends up as "udeb"
		// and getFileExt returns ".udeb"; the "deb" value from the line above is overwritten.
		sKnownMimeTable.put("application/x-debian-package", "udeb");
		sKnownMimeTable.put("application/x-director", "dcr");
		sKnownMimeTable.put("application/x-director", "dir");
		// Three puts on one key leave only the last value, so "application/x-director" resolves to
		// ".dxr".
		sKnownMimeTable.put("application/x-director", "dxr");
		sKnownMimeTable.put("application/x-dms", "dms");
		sKnownMimeTable.put("application/x-doom", "wad");
		sKnownMimeTable.put("application/x-dvi", "dvi");
		sKnownMimeTable.put("application/x-flac", "flac");
		sKnownMimeTable.put("application/x-freemind", "mm");
		// This key and "application/futuresplash" are separate entries that both hold "spl", so
		// either type yields ".spl".
		sKnownMimeTable.put("application/x-futuresplash", "spl");
		sKnownMimeTable.put("application/x-gnumeric", "gnumeric");
		sKnownMimeTable.put("application/x-go-sgf", "sgf");
		sKnownMimeTable.put("application/x-graphing-calculator", "gcf");
		sKnownMimeTable.put("application/x-gtar", "gtar");
		// The later put wins, so "application/x-gtar" resolves to ".tgz" rather than ".gtar".
		sKnownMimeTable.put("application/x-gtar", "tgz");
		sKnownMimeTable.put("application/x-hdf", "hdf");
		sKnownMimeTable.put("application/x-ica", "ica");
		sKnownMimeTable.put("application/x-internet-signup", "ins");
		sKnownMimeTable.put("application/x-iphone", "iii");
		sKnownMimeTable.put("application/x-iso9660-image", "iso");
		sKnownMimeTable.put("application/x-jmol", "jmz");
		sKnownMimeTable.put("application/x-kchart", "chrt");
		sKnownMimeTable.put("application/x-killustrator", "kil");
		sKnownMimeTable.put("application/x-kpresenter", "kpr");
		// The later value replaces "kpr", so "application/x-kpresenter" resolves to ".kpt".
		sKnownMimeTable.put("application/x-kpresenter", "kpt");
		sKnownMimeTable.put("application/x-kspread", "ksp");
		sKnownMimeTable.put("application/x-kword", "kwd");
		sKnownMimeTable.put("application/x-latex", "latex");
		sKnownMimeTable.put("application/x-lha", "lha");
		sKnownMimeTable.put("application/x-lzh", "lzh");
		sKnownMimeTable.put("application/x-lzx", "lzx");
		sKnownMimeTable.put("application/x-maker", "frm");
		// The later value replaces "frm", so "application/x-maker" resolves to ".maker".
		sKnownMimeTable.put("application/x-maker", "maker");
		sKnownMimeTable.put("application/x-mif", "mif");
		sKnownMimeTable.put("application/x-ms-wmd", "wmd");
		sKnownMimeTable.put("application/x-ms-wmz", "wmz");
		sKnownMimeTable.put("application/x-msi", "msi");
		sKnownMimeTable.put("application/x-ns-proxy-autoconfig", "pac");
		sKnownMimeTable.put("application/x-nwc", "nwc");
		sKnownMimeTable.put("application/x-object", "o");
		sKnownMimeTable.put("application/x-oz-application", "oza");
		sKnownMimeTable.put("application/x-pkcs7-certreqresp", "p7r");
		sKnownMimeTable.put("application/x-pkcs7-crl", "crl");
		sKnownMimeTable.put("application/x-quicktimeplayer", "gtl");
		sKnownMimeTable.put("application/x-shar", "shar");
		sKnownMimeTable.put("application/x-stuffit", "sit");
		sKnownMimeTable.put("application/x-sv4cpio", "sv4cpio");
		sKnownMimeTable.put("application/x-sv4crc", "sv4crc");
		sKnownMimeTable.put("application/x-tar", "tar");
		sKnownMimeTable.put("application/x-texinfo", "texinfo");
		// The later value replaces "texinfo", so "application/x-texinfo" resolves to ".texi".
		sKnownMimeTable.put("application/x-texinfo", "texi");
		sKnownMimeTable.put("application/x-troff", "t");
		// The later value replaces "t", so "application/x-troff" resolves to ".roff".
		sKnownMimeTable.put("application/x-troff", "roff");
		sKnownMimeTable.put("application/x-troff-man", "man");
		sKnownMimeTable.put("application/x-ustar", "ustar");
		sKnownMimeTable.put("application/x-wais-source", "src");
		sKnownMimeTable.put("application/x-wingz", "wz");
		sKnownMimeTable.put("application/x-webarchive", "webarchive");
		sKnownMimeTable.put("application/x-x509-ca-cert", "crt");
		sKnownMimeTable.put("application/x-xcf", "xcf");
		sKnownMimeTable.put("application/x-xfig", "fig");

		// audio
		sKnownMimeTable.put("audio/basic", "snd");
		sKnownMimeTable.put("audio/midi", "midi");
		sKnownMimeTable.put("audio/mpeg", "mp3");
		sKnownMimeTable.put("audio/prs.sid", "sid");
		sKnownMimeTable.put("audio/x-aiff", "aiff");
		sKnownMimeTable.put("audio/x-gsm", "gsm");
		sKnownMimeTable.put("audio/x-mpegurl", "m3u");
		sKnownMimeTable.put("audio/x-ms-wma", "wma");
		sKnownMimeTable.put("audio/x-ms-wax", "wax");
		sKnownMimeTable.put("audio/x-pn-realaudio", "rm");
		// The later value replaces "rm", so "audio/x-pn-realaudio" resolves to ".ram".
		sKnownMimeTable.put("audio/x-pn-realaudio", "ram");
		sKnownMimeTable.put("audio/x-realaudio", "ra");
		sKnownMimeTable.put("audio/x-scpls", "pls");
		sKnownMimeTable.put("audio/x-sd2", "sd2");
		sKnownMimeTable.put("audio/x-wav", "wav");
		sKnownMimeTable.put("audio/aac", "aac");

		// image
		sKnownMimeTable.put("image/bmp", "bmp");
		sKnownMimeTable.put("image/gif", "gif");
		sKnownMimeTable.put("image/ico", "cur");
		sKnownMimeTable.put("image/ief", "ief");
		sKnownMimeTable.put("image/jpeg", "jpg");
		sKnownMimeTable.put("image/pcx", "pcx");
		sKnownMimeTable.put("image/png", "png");
		sKnownMimeTable.put("image/svg+xml", "svg");
		sKnownMimeTable.put("image/tiff", "tiff");
		sKnownMimeTable.put("image/vnd.djvu", "djvu");
		// The later value replaces "djvu", so "image/vnd.djvu" resolves to ".djv".
		sKnownMimeTable.put("image/vnd.djvu", "djv");
		sKnownMimeTable.put("image/vnd.wap.wbmp", "wbmp");
		sKnownMimeTable.put("image/x-cmu-raster", "ras");
		sKnownMimeTable.put("image/x-coreldraw", "cdr");
		sKnownMimeTable.put("image/x-coreldrawpattern", "pat");
		sKnownMimeTable.put("image/x-coreldrawtemplate", "cdt");
		sKnownMimeTable.put("image/x-corelphotopaint", "cpt");
		sKnownMimeTable.put("image/x-icon", "ico");
		sKnownMimeTable.put("image/x-jg", "art");
		sKnownMimeTable.put("image/x-jng", "jng");
		sKnownMimeTable.put("image/x-photoshop", "psd");
		sKnownMimeTable.put("image/x-portable-anymap", "pnm");
		sKnownMimeTable.put("image/x-portable-bitmap", "pbm");
		sKnownMimeTable.put("image/x-portable-graymap", "pgm");
		sKnownMimeTable.put("image/x-portable-pixmap", "ppm");
		sKnownMimeTable.put("image/x-rgb", "rgb");
		sKnownMimeTable.put("image/x-xbitmap", "xbm");
		sKnownMimeTable.put("image/x-xpixmap", "xpm");
		sKnownMimeTable.put("image/x-xwindowdump", "xwd");

		// model
		sKnownMimeTable.put("model/iges", "igs");
		// The later value replaces "igs", so "model/iges" resolves to ".iges".
		sKnownMimeTable.put("model/iges", "iges");
		sKnownMimeTable.put("model/mesh", "msh");
		sKnownMimeTable.put("model/mesh", "mesh");
		// Of the three puts on "model/mesh", only this last one remains, so the type resolves to
		// ".silo".
		sKnownMimeTable.put("model/mesh", "silo");

		// text/*
		sKnownMimeTable.put("text/calendar", "ics");
		// The later value replaces "ics", so "text/calendar" resolves to ".icz".
		sKnownMimeTable.put("text/calendar", "icz");
		sKnownMimeTable.put("text/comma-separated-values", "csv");
		sKnownMimeTable.put("text/css", "css");
		sKnownMimeTable.put("text/h323", "323");
		sKnownMimeTable.put("text/iuls", "uls");
		sKnownMimeTable.put("text/mathml", "mml");
		sKnownMimeTable.put("text/plain", "txt");
		// The later value replaces "txt", so getFileExt("text/plain") returns ".log".
		sKnownMimeTable.put("text/plain", "log");
		sKnownMimeTable.put("text/richtext", "rtx");
		sKnownMimeTable.put("text/rtf", "rtf");
		sKnownMimeTable.put("text/texmacs", "ts");
		sKnownMimeTable.put("text/text", "phps");
		sKnownMimeTable.put("text/tab-separated-values", "tsv");
		sKnownMimeTable.put("text/x-bibtex", "bib");
		sKnownMimeTable.put("text/x-boo", "boo");
		sKnownMimeTable.put("text/x-component", "htc");
		sKnownMimeTable.put("text/x-csh", "csh");
		sKnownMimeTable.put("text/x-csrc", "c");
		sKnownMimeTable.put("text/x-dsrc", "d");
		sKnownMimeTable.put("text/x-haskell", "hs");
		sKnownMimeTable.put("text/x-java", "java");
		sKnownMimeTable.put("text/x-literate-haskell", "lhs");
		sKnownMimeTable.put("text/x-moc", "moc");
		sKnownMimeTable.put("text/x-pascal", "p");
		// The later value replaces "p", so "text/x-pascal" resolves to ".pas".
		sKnownMimeTable.put("text/x-pascal", "pas");
		sKnownMimeTable.put("text/x-pcs-gcd", "gcd");
		sKnownMimeTable.put("text/x-setext", "etx");
		sKnownMimeTable.put("text/x-tcl", "tcl");
		sKnownMimeTable.put("text/x-tex", "tex");
		sKnownMimeTable.put("text/x-vcalendar", "vcs");
		sKnownMimeTable.put("text/x-vcard", "vcf");

		// video
		sKnownMimeTable.put("audio/3gpp", "3gp");
		sKnownMimeTable.put("video/3gpp", "3gp");
		sKnownMimeTable.put("video/dl", "dl");
		sKnownMimeTable.put("video/dv", "dif");
		// The later value replaces "dif", so "video/dv" resolves to ".dv".
		sKnownMimeTable.put("video/dv", "dv");
		sKnownMimeTable.put("video/fli", "fli");
		sKnownMimeTable.put("video/mpeg", "mpeg");
		sKnownMimeTable.put("video/mp4", "mp4");
		// Only an absent key takes this one, so "video/mp4" keeps ".mp4".
		sKnownMimeTable.putIfAbsent("video/mp4", "VOB");
		sKnownMimeTable.put("video/quicktime", "qt");
		// The later value replaces "qt", so "video/quicktime" resolves to ".mov".
		sKnownMimeTable.put("video/quicktime", "mov");
		sKnownMimeTable.put("video/vnd.mpegurl", "mxu");
		sKnownMimeTable.put("video/x-la-asf", "lsf");
		// The later value replaces "lsf", so "video/x-la-asf" resolves to ".lsx".
		sKnownMimeTable.put("video/x-la-asf", "lsx");
		sKnownMimeTable.put("video/x-mng", "mng");
		sKnownMimeTable.put("video/x-ms-asf", "asf");
		// The later value replaces "asf", so "video/x-ms-asf" resolves to ".asx".
		sKnownMimeTable.put("video/x-ms-asf", "asx");
		sKnownMimeTable.put("video/x-ms-wm", "wm");
		sKnownMimeTable.put("video/x-ms-wmv", "wmv");
		sKnownMimeTable.put("video/x-ms-wmx", "wmx");
		sKnownMimeTable.put("video/x-ms-wvx", "wvx");
		sKnownMimeTable.put("video/x-msvideo", "avi");
		sKnownMimeTable.put("video/x-sgi-movie", "movie");
		sKnownMimeTable.put("x-conference/x-cooltalk", "ice");

		sKnownMimeTable.put("x-epoc/x-sisx-app", "sisx");

		// HTML gets the three-letter form, so getFileExt("text/html") returns ".htm" and never
		// ".html".
		sKnownMimeTable.put("text/html", "htm");
		sKnownMimeTable.put("message/rfc822", "eml");
		sKnownMimeTable.put("application/x-hwp", "hwp");
		sKnownMimeTable.put("application/zip", "zip");
		sKnownMimeTable.put("application/x-pkcs12", "pfx");
	}

	/**
	 * Builds its result as "." plus the stored extension for an exact key match, or returns "" for
	 * null, empty, "application/octet-stream" or an unknown type; it never returns null.
	 */
	public static String getFileExt(String mime_type) {
		// TextUtils.isEmpty is true for both null and "", so a null argument returns here before
		// the equals call below could throw.
		if (TextUtils.isEmpty(mime_type))
			return "";
		// The generic binary type is matched by value before the table lookup and always gets no
		// extension.
		if (mime_type.equals("application/octet-stream"))
			return "";
		// HashMap.get compares whole strings, so "IMAGE/JPEG" or "text/plain; charset=utf-8" finds
		// no entry and the method returns "".
		String extension = sKnownMimeTable.get(mime_type);
		if (extension == null)
			return "";
		// Worked case: "image/jpeg" finds "jpg" and returns ".jpg"; "audio/mpeg" finds "mp3" and
		// returns ".mp3".
		return "." + extension;
	}

}
