/*
 * Defines the server-type names an account can store and, for most of them, a shared ExtraData
 * constant pairing the name with a rule for building the user-agent string. The two-argument
 * getTypeData classifies a server from its HTTP header text and host name and returns one of those
 * constants. The one-argument getTypeData maps a stored name back to the same constant through the
 * sData table. The remaining static predicates answer feature questions from a stored name or a
 * host name, several of them through isGenuineExchange, which accepts only Exchange, Office365 and
 * Outlook.
 */
package com.brivirix.hd3.domain.model;

import android.text.TextUtils;

/**
 * String names for server types, plus one ExtraData entry per type that needs a specific
 * user-agent rule or can be detected. Comparisons against these names are exact and
 * case-sensitive, except in isAolServer and isRendaVanServer.
 */
public class ServerType {
    public static final String SERVER_TYPE_EXCHANGE = "Exchange";
    public static final String SERVER_TYPE_IMAP = "IMAP";
    public static final String SERVER_TYPE_GMAIL = "Gmail";
    public static final String SERVER_TYPE_OFFICE365 = "Office365";
    public static final String SERVER_TYPE_OUTLOOK = "Outlook";
    public static final String SERVER_TYPE_YAHOO = "Yahoo";
    public static final String SERVER_TYPE_AOL = "AOL";
    /**
     * The constant's name and its value differ; isRendaVanServer matches this value ignoring case.
     */
    public static final String SERVER_TYPE_OFFICE_MAIL = "RendaVan";

    public static final String SERVER_TYPE_LOTUS_DOMINO = "Lotus-Domino";
    public static final String SERVER_TYPE_TRAVELER = "IBM-Notes-Traveler";
    public static final String SERVER_TYPE_ZIMBRA = "Zimbra";
    public static final String SERVER_TYPE_ICEWARP = "IceWarp";
    public static final String SERVER_TYPE_KERIO = "Kerio";
    public static final String SERVER_TYPE_MDAEMON = "MDaemon";
    public static final String SERVER_TYPE_GROUPWISE = "GroupWise";
    public static final String SERVER_TYPE_HORDE = "Horde";
    public static final String SERVER_TYPE_ZEXTRAS = "ZeXtras";
    public static final String SERVER_TYPE_AXIGEN = "Axigen";
    public static final String SERVER_TYPE_MAILBOX_ORG = "mailbox.org";
    public static final String SERVER_TYPE_DAVID_WEBBOX = "David-WebBox";
    public static final String SERVER_TYPE_ZOHO_MOBILE_SYNC = "Zoho-Mobile-Sync";
    public static final String SERVER_TYPE_ONE_COM = "one.com";
    public static final String SERVER_TYPE_MAILENABLE = "MailEnable";
    public static final String SERVER_TYPE_TINE20_ORG = "tine20.org";
    public static final String SERVER_TYPE_STRATO = "STRATO-Communicator";
    public static final String SERVER_TYPE_COSYNUS = "COSYNUS-ActiveSync-Connector";
    public static final String SERVER_TYPE_KOLAB_NOW = "Kolab-Now";
    public static final String SERVER_TYPE_LET_MOBILE = "LetMobile";
    public static final String SERVER_TYPE_SERVER_MX = "ServerMx";
    public static final String SERVER_MAILFENCE = "Mailfence";

    /**
     * ExchangeClone is also what the two-argument getTypeData returns when neither headers nor
     * host matched anything more specific.
     */
    public static final String SERVER_TYPE_EXCHANGE_CLONE = "ExchangeClone";
    public static final String SERVER_TYPE_EXCHANGE_CLONE_RESTRICTED = "ExchangeCloneRestricted";
    public static final String SERVER_TYPE_UNKNOWN = "Unknown";
    public static final String SERVER_TYPE_EWS = "EWS";

    /**
     * All three fields are final and set only by the constructor, so the shared constants below
     * cannot change after class initialisation.
     */
    public static class ExtraData {
        private final String type;
        private final int userAgentBuildType;
        private final String userAgent;

        public String getType() {
            return type;
        }

        /**
         * The second argument is the fixed text used by the PREFIX and REPLACE_ALL rules; NONE
         * entries pass null because getUserAgent never reads it for that rule.
         */
        public ExtraData(String type, String appendingUserAgent, int userAgentBuildType) {
            this.type = type;
            this.userAgent = appendingUserAgent;
            this.userAgentBuildType = userAgentBuildType;
        }

        /**
         * Example with a default of "Android-EAS": Lotus (PREFIX, "Apple") gives
         * "Apple-Android-EAS", Traveler (REPLACE_ALL, "MSFT-WP/8.0") gives "MSFT-WP/8.0", and any
         * NONE entry returns "Android-EAS" unchanged.
         */
        public String getUserAgent(String defaultUserAgent) {
            String newValue;
            switch (userAgentBuildType) {
                case USER_AGENT_NONE:
                    newValue = defaultUserAgent;
                    break;
                case USER_AGENT_PREFIX:
                    // userAgent-defaultUserAgent
                    if (TextUtils.isEmpty(defaultUserAgent)) {
                        newValue = userAgent;
                    } else {
                        newValue = userAgent.concat("-").concat(defaultUserAgent);
                    }
                    break;
                case USER_AGENT_REPLACE_ALL:
                    newValue = userAgent;
                    break;
                // A build type other than the three constants behaves like USER_AGENT_NONE.
                default:
                    newValue = defaultUserAgent;
                    break;
            }

            return newValue;
        }
    }

    /**
     * These are compile-time constants, which is what lets the nested class use them as switch
     * case labels although they are declared after it.
     */
    private static final int USER_AGENT_NONE = -1;
    private static final int USER_AGENT_PREFIX = 0;
    private static final int USER_AGENT_REPLACE_ALL = 1;

    public static final ExtraData Exchange = new ExtraData(SERVER_TYPE_EXCHANGE, null, USER_AGENT_NONE);
    public static final ExtraData Gmail = new ExtraData(SERVER_TYPE_GMAIL, null, USER_AGENT_NONE);
    public static final ExtraData Office365 = new ExtraData(SERVER_TYPE_OFFICE365, null, USER_AGENT_NONE);
    public static final ExtraData Outlook = new ExtraData(SERVER_TYPE_OUTLOOK, null, USER_AGENT_NONE);
    /**
     * Lotus prepends "Apple" to the default user agent while Traveler replaces it outright; the
     * header pass below returns Traveler even for Lotus-Domino markers.
     */
    public static final ExtraData Lotus = new ExtraData(SERVER_TYPE_LOTUS_DOMINO, "Apple", USER_AGENT_PREFIX);
    public static final ExtraData Traveler = new ExtraData(SERVER_TYPE_TRAVELER, "MSFT-WP/8.0", USER_AGENT_REPLACE_ALL);
    public static final ExtraData Zimbra = new ExtraData(SERVER_TYPE_ZIMBRA, null, USER_AGENT_NONE);
    public static final ExtraData IceWarp = new ExtraData(SERVER_TYPE_ICEWARP, null, USER_AGENT_NONE);
    public static final ExtraData Kerio = new ExtraData(SERVER_TYPE_KERIO, null, USER_AGENT_NONE);
    public static final ExtraData MDaemon = new ExtraData(SERVER_TYPE_MDAEMON, null, USER_AGENT_NONE);
    public static final ExtraData GroupWise = new ExtraData(SERVER_TYPE_GROUPWISE, null, USER_AGENT_NONE);
    public static final ExtraData Horde = new ExtraData(SERVER_TYPE_HORDE, null, USER_AGENT_NONE);
    public static final ExtraData ZeXtras = new ExtraData(SERVER_TYPE_ZEXTRAS, null, USER_AGENT_NONE);
    public static final ExtraData Axigen = new ExtraData(SERVER_TYPE_AXIGEN, null, USER_AGENT_NONE);
    public static final ExtraData MailboxOrg = new ExtraData(SERVER_TYPE_MAILBOX_ORG, null, USER_AGENT_NONE);
    public static final ExtraData DavidWebBox = new ExtraData(SERVER_TYPE_DAVID_WEBBOX, null, USER_AGENT_NONE);
    public static final ExtraData ZohoMobileSync = new ExtraData(SERVER_TYPE_ZOHO_MOBILE_SYNC, null, USER_AGENT_NONE);
    public static final ExtraData OneCom = new ExtraData(SERVER_TYPE_ONE_COM, null, USER_AGENT_NONE);
    public static final ExtraData MailEnable = new ExtraData(SERVER_TYPE_MAILENABLE, null, USER_AGENT_NONE);
    public static final ExtraData Tine20Org = new ExtraData(SERVER_TYPE_TINE20_ORG, null, USER_AGENT_NONE);
    public static final ExtraData STRATO = new ExtraData(SERVER_TYPE_STRATO, null, USER_AGENT_NONE);
    public static final ExtraData COSYNUS = new ExtraData(SERVER_TYPE_COSYNUS, null, USER_AGENT_NONE);
    public static final ExtraData KolabNow = new ExtraData(SERVER_TYPE_KOLAB_NOW, null, USER_AGENT_NONE);
    public static final ExtraData LetMobile = new ExtraData(SERVER_TYPE_LET_MOBILE, null, USER_AGENT_NONE);
    public static final ExtraData ServerMx = new ExtraData(SERVER_TYPE_SERVER_MX, null, USER_AGENT_NONE);
    public static final ExtraData Mailfence = new ExtraData(SERVER_MAILFENCE, null, USER_AGENT_NONE);

    public static final ExtraData ExchangeClone = new ExtraData(SERVER_TYPE_EXCHANGE_CLONE, null, USER_AGENT_NONE);
    public static final ExtraData ExchangeCloneRestricted = new ExtraData(SERVER_TYPE_EXCHANGE_CLONE_RESTRICTED, null, USER_AGENT_NONE);
    /**
     * Unknown is not in sData, so the one-argument getTypeData reaches it only through its
     * fallback, including for the name "Unknown" itself.
     */
    public static final ExtraData Unknown = new ExtraData(SERVER_TYPE_UNKNOWN, null, USER_AGENT_NONE);


    /**
     * Scanned in order with exact equals; a new ExtraData constant must also be listed here, or
     * its stored name will come back as Unknown.
     */
    private static ExtraData[] sData = {
            Exchange, Gmail, Office365, Outlook, Lotus, Traveler, Zimbra, IceWarp, Kerio,
            MDaemon, GroupWise, Horde, ZeXtras, Axigen, MailboxOrg, DavidWebBox, ZohoMobileSync,
            OneCom, MailEnable, Tine20Org, STRATO, COSYNUS, KolabNow, LetMobile, ServerMx, Mailfence,
            ExchangeClone, ExchangeCloneRestricted
    };

    /**
     * Maps a stored type name back to its entry. Empty input gives null, but any unlisted name
     * gives Unknown, including IMAP, Yahoo, AOL, RendaVan and EWS.
     */
    public static ExtraData getTypeData(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }

        // Matching is case-sensitive, so "gmail" returns Unknown rather than Gmail.
        for (int i = 0; i < sData.length; i++) {
            ExtraData data = sData[i];
            if (data.type.equals(type)) {
                return data;
            }
        }

        return Unknown;
    }

    /**
     * Works in four passes whose order settles overlaps: product markers in the headers, known
     * host names, generic server markers in the headers, then an AWS host pattern. The first hit
     * wins. Header tests run on a lowercased copy, so markers there are written in lowercase.
     */
    public static ExtraData getTypeData(String msHttpHeaders, String hostname) {
        // This is the only path to Unknown; with just one input present, every path ends in a
        // concrete entry.
        if (TextUtils.isEmpty(msHttpHeaders) && TextUtils.isEmpty(hostname)) {
            return Unknown;
        }

        if (!TextUtils.isEmpty(msHttpHeaders)) {
            String header = msHttpHeaders.toLowerCase();
            if (header.contains("lotus-domino") || header.contains("x-ibm-traveler-commands")) {
                return Traveler;
            }

            if (header.contains("zimbra")) {
                return Zimbra;
            }

            if (header.contains("icewarp")) {
                return IceWarp;
            }

            if (header.contains("kerio")) {
                return Kerio;
            }

            if (header.contains("x-mdairsync-version") || header.contains("mdaemon messaging server")) {
                return MDaemon;
            }

            // A CherryPy marker counts only together with "wsgi server", unless "groupwise"
            // appears anyway.
            if ((header.contains("cherrypy") && header.contains("wsgi server")) || header.contains("groupwise")) {
                return GroupWise;
            }

            if (header.contains("default_horde_view")) {
                return Horde;
            }

            if (header.contains("zextras")) {
                return ZeXtras;
            }

            if (header.contains("axigen")) {
                return Axigen;
            }

            if (header.contains("david-webbox")) {
                return DavidWebBox;
            }

            if (header.contains("zohopushservice")) {
                return ZohoMobileSync;
            }

            if (header.contains("mailenable")) {
                return MailEnable;
            }

            // This runs before the host-name pass, so headers containing ms-asprotocolrevisions
            // yield ExchangeClone even for a Microsoft host listed below.
            if (header.contains("ms-asprotocolrevisions")) {
                return ExchangeClone;
            }

            if (header.contains("tine20.org")) {
                return Tine20Org;
            }

            if (header.contains("cosynus")) {
                return COSYNUS;
            }
            if (header.contains("letmobile")) {
                return LetMobile;
            }
        }

        // Host names are lowercased but not trimmed, so surrounding spaces defeat every exact
        // match in this pass.
        if (!TextUtils.isEmpty(hostname)) {
            String lowercase = hostname.toLowerCase();
            if (lowercase.equals("m.google.com")) {
                return Gmail;
            }

            // The ".hotmail.com" test is a substring match, so "a.hotmail.com.example" also enters
            // this branch; only names ending in it take the Outlook return at the bottom.
            if (lowercase.equals("m.outlook.com")
                    || lowercase.equals("outlook.office365.com")
                    || lowercase.equals("outlook.office.com")
                    || lowercase.equals("eas.outlook.com")
                    || lowercase.contains(".hotmail.com")) {

                if (!TextUtils.isEmpty(msHttpHeaders)) {
                    String header = msHttpHeaders.toLowerCase();
                    // Example: headers containing "2.5,14.0" return Outlook at once; headers
                    // lacking it but listing all five commands tested next fall through, so
                    // outlook.office365.com becomes Office365.
                    if (header.contains("2.5,14.0")) {
                        return Outlook;
                    }
                    // Without the full set of folder and certificate commands it is not Office365
                    if (!header.contains("gethierarchy") ||
                            !header.contains("createcollection") ||
                            !header.contains("deletecollection") ||
                            !header.contains("movecollection") ||
                            !header.contains("validatecert")) {
                        return Outlook;
                    }
                }

                // Reached with empty headers, or with headers that list every tested command and
                // lack "2.5,14.0"; x.hotmail.com then gives Outlook and outlook.office.com gives
                // Office365.
                if (lowercase.endsWith(".hotmail.com")) {
                    return Outlook;
                } else {
                    return Office365;
                }
            }

            if (lowercase.equals("office.mailbox.org")) {
                return MailboxOrg;
            }

            if (lowercase.equals("msync.zoho.com")) {
                return ZohoMobileSync;
            }

            if (lowercase.equals("m.one.com")) {
                return OneCom;
            }

            if (lowercase.equals("com4.strato.com") || lowercase.equals("com4.strato.de")) {
                return STRATO;
            }

            if (lowercase.equals("apps.kolabnow.com")) {
                return KolabNow;
            }
            if (lowercase.equals("activesync.servermx.com")) {
                return ServerMx;
            }

            if (lowercase.equals("www.mailfence.com")) {
                return Mailfence;
            }
        }

        // Reached only when no product marker or known host matched, and the order still matters:
        // headers holding both "octet-stream" and "iis" give ExchangeClone.
        if (!TextUtils.isEmpty(msHttpHeaders)) {
            String header = msHttpHeaders.toLowerCase();

            if (header.contains("content-type") && header.contains("octet-stream")) {
                return ExchangeClone;
            }

            // The Java literal is text\/plain, with a backslash before the slash, matched in the
            // lowercased copy, while the X-MS- exclusion is case-sensitive and reads the original
            // text.
            if (header.contains("content-type") && header.contains("text\\/plain") &&
                    !msHttpHeaders.contains("X-MS-")) {
                return ExchangeClone;
            }

            if (header.contains("iis") || header.contains("asp.net")) {
                return Exchange;
            }

            if (header.contains("x-aspnet-version")) {
                return Exchange;
            }

            // Case-sensitive on the original headers, so a lowercase "x-ms-" does not match here.
            if (msHttpHeaders.contains("X-MS-")) {
                return Exchange;
            }

            if (header.contains("nginx")) {
                return ExchangeCloneRestricted;
            }
        }

        // Case-sensitive and untrimmed, unlike the earlier host tests:
        // "mobile.mail.us-east-1.awsapps.com" gives Exchange, while an upper-case variant falls
        // through to ExchangeClone.
        if (!TextUtils.isEmpty(hostname)) {
            if (hostname.startsWith("mobile.mail")) {
                if (hostname.endsWith("awsapps.com")) {
                    return Exchange;
                }
            }
        }

        return ExchangeClone;
    }

    // Lotus-Domino and IBM-Notes-Traveler are treated as the same server type.
    public static boolean isIBMNotesTraveler(final String type) {
        if (SERVER_TYPE_LOTUS_DOMINO.equals(type) || SERVER_TYPE_TRAVELER.equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The equals-based checks put the constant first, so a null type simply returns false.
     */
    public static boolean isOffice365Server(final String type) {
        if (SERVER_TYPE_OFFICE365.equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isOutlookServer(final String type) {
        if (SERVER_TYPE_OUTLOOK.equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isDavidWebBox(final String type) {
        if (SERVER_TYPE_DAVID_WEBBOX.equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Case-insensitive, so "aol" and "Aol" both match; null returns false because the call is made
     * on the constant.
     */
    public static boolean isAolServer(final String type) {
        return SERVER_TYPE_AOL.equalsIgnoreCase(type);
    }

    public static boolean isRendaVanServer(final String type) {
        return SERVER_TYPE_OFFICE_MAIL.equalsIgnoreCase(type);
    }

    public static boolean isYahooServer(final String type) {
        if (SERVER_TYPE_YAHOO.equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isGmailServer(final String type) {
        if (SERVER_TYPE_GMAIL.equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isImapServer(final String type) {
        if (SERVER_TYPE_IMAP.equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false only for Exchange, Office365 and Outlook; every other name, including null,
     * ExchangeClone and IMAP, returns true.
     */
    public static boolean canChangeSystemFolder(final String type) {
        if (isGenuineExchange(type)) {
            return false;
        }

        return true;
    }

    /**
     * Exact name match: Zimbra at protocol 12.1 or 12.0 counts as old, at 14.0 it does not, and no
     * other type is old whatever the version.
     */
    public static boolean isOldZimbra(final String serverType, double protoVersion) {
        if (SERVER_TYPE_ZIMBRA.equals(serverType)) {
            return protoVersion <= 12.1;
        }
        return false;
    }

    /**
     * ExchangeClone, ExchangeCloneRestricted and EWS are not counted; only the names accepted by
     * the two helpers below return true.
     */
    public static boolean isGenuineExchange(final String serverType) {
        if (TextUtils.isEmpty(serverType)) {
            return false;
        }

        if (isMicrosoftOnline(serverType)) { // Microsoft Exchange Online
            return true;
        } else if(isExchangeOnPremises(serverType)) { // Microsoft On-Premises Exchange
            return true;
        }
        return false;
    }

    /**
     * These are the two types the host-name pass assigns to Microsoft hosts.
     */
    public static boolean isMicrosoftOnline(final String serverType) {
        if (TextUtils.isEmpty(serverType)) {
            return false;
        }

        if (ServerType.Office365.getType().equals(serverType)
                || ServerType.Outlook.getType().equals(serverType)) {
            return true;
        }
        return false;
    }

    public static boolean isExchangeOnPremises(final String serverType) {
        if (TextUtils.isEmpty(serverType)) {
            return false;
        }

        if (ServerType.Exchange.getType().equals(serverType)) {
            return true;
        }
        return false;
    }


    public static boolean isServerTypeFetchNotSupport(String serverType) {
        if (TextUtils.isEmpty(serverType)) {
            return false;
        }

        if (ServerType.ServerMx.getType().equals(serverType)) {
            return true;
        }
        return false;
    }

    /**
     * A true Google-host flag wins over the type; otherwise false comes back only for the three
     * genuine Exchange names, so a null or empty type also gives true.
     */
    public static boolean isServerTypeUseSingleBodyPreference(final String serverType, boolean isGoogleHost) {
        if (isGoogleHost) {
            return true;
        }

        if (!isGenuineExchange(serverType)) {
            return true;
        }

        return false;
    }

    /**
     * Null or empty types, and every type other than these three, count as supported.
     */
    public static boolean isSMSSupported(final String serverType) {
        if (!TextUtils.isEmpty(serverType)) {
            if (ServerType.DavidWebBox.getType().equals(serverType)) {
                return false;
            } else if (ServerType.Kerio.getType().equals(serverType)) {
                return false;
            } else if (ServerType.ExchangeCloneRestricted.getType().equals(serverType)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Trims and lowercases first, so " M.Hotmail.COM " matches, but the leading dot is required:
     * "hotmail.com" alone returns false.
     */
    public static boolean isHotmailHost(String hostname) {
        if (false == TextUtils.isEmpty(hostname)) {
            return hostname.trim().toLowerCase().endsWith(".hotmail.com") ? Boolean.TRUE : Boolean.FALSE;
        }
        return false;
    }

    /**
     * Same rule with ".google.com": "m.google.com" matches, "google.com" does not.
     */
    public static boolean isGoogleHost(String hostname) {
        if (false == TextUtils.isEmpty(hostname)) {
            return hostname.trim().toLowerCase().endsWith(".google.com") ? Boolean.TRUE : Boolean.FALSE;
        }
        return false;
    }
}
