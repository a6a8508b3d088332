package com.brivirix.hd3.domain.model;

import com.brivirix.hd3.domain.exception.EASVersionException;

import java.math.BigDecimal;

/**
 * This class represents several Exchange ActiveSync protocol versions. The
 * class also provides constants for commonly used EAS protocol versions in
 * building the application.
 *
 * @see java.math.BigDecimal
 */
public final class EASVersion extends BigDecimal {
    private static final long serialVersionUID = 8250738209549244318L;

    /**
     * Because these extend BigDecimal, equals also compares scale, so 2.0 and 2.00 differ while
     * compareTo treats them as equal. toString is overridden below and no longer gives
     * BigDecimal's form.
     */
    public static final EASVersion EAS_2_0 = new EASVersion("2.0");
    public static final EASVersion EAS_2_1 = new EASVersion("2.1");
    public static final EASVersion EAS_2_5 = new EASVersion("2.5");
    public static final EASVersion EAS_12_0 = new EASVersion("12.0");
    public static final EASVersion EAS_12_1 = new EASVersion("12.1");
    public static final EASVersion EAS_14_0 = new EASVersion("14.0");
    public static final EASVersion EAS_14_1 = new EASVersion("14.1");
    public static final EASVersion EAS_16_0 = new EASVersion("16.0");
    public static final EASVersion EAS_16_1 = new EASVersion("16.1");

    /**
     * A String containing the default protocol supported version. If not
     * specifically sent, this will be sent as the version. This version should
     * be recognized by all Exchange ActiveSync servers.
     */
    public static final String SUPPORTED_PROTOCOL_EX2003 = "2.5";
    /**
     * A double representing {@link #SUPPORTED_PROTOCOL_EX2003}.
     */
    public static final double SUPPORTED_PROTOCOL_EX2003_DOUBLE = 2.5;
    /**
     * A String containing the protocol version supported by the Microsoft
     * Exchange Server 2007.
     */
    public static final String SUPPORTED_PROTOCOL_EX2007 = "12.0";
    /**
     * A double representing {@link #SUPPORTED_PROTOCOL_EX2007}.
     */
    public static final double SUPPORTED_PROTOCOL_EX2007_DOUBLE = 12.0;
    /**
     * A String containing the protocol version supported by the Microsoft
     * Exchange Server 2007 SP1.
     */
    public static final String SUPPORTED_PROTOCOL_EX2007_SP1 = "12.1";
    /**
     * A double representing {@link #SUPPORTED_PROTOCOL_EX2007_SP1}.
     */
    public static final double SUPPORTED_PROTOCOL_EX2007_SP1_DOUBLE = 12.1;
    /**
     * A String containing the protocol version supported by the Microsoft
     * Exchange Server 2010.
     */
    public static final String SUPPORTED_PROTOCOL_EX2010 = "14.0";
    /**
     * A double representing {@link #SUPPORTED_PROTOCOL_EX2010}.
     */
    public static final double SUPPORTED_PROTOCOL_EX2010_DOUBLE = 14.0;
    /**
     * A String containing the protocol version supported by the Microsoft
     * Exchange Server 2010 SP1.
     */
    public static final String SUPPORTED_PROTOCOL_EX2010_SP1 = "14.1";
    /**
     * A double representing {@link #SUPPORTED_PROTOCOL_EX2010_SP1}.
     */
    public static final double SUPPORTED_PROTOCOL_EX2010_SP1_DOUBLE = 14.1;

    public static final String SUPPORTED_PROTOCOL_V16 = "16.0";
    public static final double SUPPORTED_PROTOCOL_V16_DOUBLE = 16.0;

    public static final String SUPPORTED_PROTOCOL_V16_1 = "16.1";
    public static final double SUPPORTED_PROTOCOL_V16_1_DOUBLE = 16.1;

    /**
     * A String containing the default protocol version supported. If not
     * specifically sent, this will be sent as the version. This version should
     * be recognized by all Exchange ActiveSync servers.
     */
    public static final String DEFAULT_PROTOCOL_VERSION = SUPPORTED_PROTOCOL_EX2003;
    /**
     * Default string and double both follow the 2.5 constants, so they must change together.
     */
    public static final double DEFAULT_PROTOCOL_VERSION_DOUBLE = SUPPORTED_PROTOCOL_EX2003_DOUBLE;

    /**
     * Private, so the constants above are the only instances this class creates, and toString
     * relies on that.
     */
    private EASVersion(String version) {
        super(version);
    }

    /**
     * Get the first version of the supported list that appears in the
     * specified string.
     *
     * @param supported
     *            Array of supported versions.
     * @param versions
     *            Formatted string with accepted versions.
     * @return The first matching supported version, or null if none.
     */
    public static EASVersion getVersion(EASVersion[] supported, String versions) {
        // The first entry of supported found anywhere in versions wins, so array order sets the
        // priority. Matching is a plain substring search, not token parsing. For example,
        // supported {16.1, 14.1} against "12.1,14.0,14.1,16.1" gives 16.1. A null versions string
        // throws NullPointerException, and no match returns null.
        for (EASVersion version : supported) {
            if (versions.lastIndexOf(version.toString()) != -1) {
                return version;
            }
        }
        return null;
    }

    /**
     * Returns the string representation of this EASVersion.
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Compared by identity, so any instance that is not one of the constants prints as 2.5.
        if (this == EAS_2_0) {
            return "2.0";
        }
        if (this == EAS_2_1) {
            return "2.1";
        }
        if (this == EAS_2_5) {
            return "2.5";
        }
        if (this == EAS_12_0) {
            return "12.0";
        }
        if (this == EAS_12_1) {
            return "12.1";
        }
        if (this == EAS_14_0) {
            return "14.0";
        }
        if (this == EAS_14_1) {
            return "14.1";
        }
        if (this == EAS_16_0) {
            return "16.0";
        }
        if (this == EAS_16_1) {
            return "16.1";
        }
        return SUPPORTED_PROTOCOL_EX2003;
    }

    /**
     * Returns the double representation of the specified EAS protocol version
     * string.
     *
     * @param version
     *            The EAS protocol version.
     * @return the double representation of the protocol version string.
     */
    public static Double getProtocolVersionDouble(String version) {
        // Only 2.5 and the later listed versions map. "2.0", "2.1", null or any other string
        // throws IllegalArgumentException.
        if (SUPPORTED_PROTOCOL_EX2003.equals(version)) {
            return SUPPORTED_PROTOCOL_EX2003_DOUBLE;
        } else if (SUPPORTED_PROTOCOL_EX2007.equals(version)) {
            return SUPPORTED_PROTOCOL_EX2007_DOUBLE;
        } else if (SUPPORTED_PROTOCOL_EX2007_SP1.equals(version)) {
            return SUPPORTED_PROTOCOL_EX2007_SP1_DOUBLE;
        } else if (SUPPORTED_PROTOCOL_EX2010.equals(version)) {
            return SUPPORTED_PROTOCOL_EX2010_DOUBLE;
        } else if (SUPPORTED_PROTOCOL_EX2010_SP1.equals(version)) {
            return SUPPORTED_PROTOCOL_EX2010_SP1_DOUBLE;
        } else if (SUPPORTED_PROTOCOL_V16.equals(version)) {
            return SUPPORTED_PROTOCOL_V16_DOUBLE;
        } else if (SUPPORTED_PROTOCOL_V16_1.equals(version)) {
            return SUPPORTED_PROTOCOL_V16_1_DOUBLE;
        }
        throw new IllegalArgumentException("illegal protocol version");
    }

    /**
     * Returns the EASVersion instance representing the specified version
     * string. This method should be used first instead of constructing a new
     * instance each time the EASVersion is needed.
     *
     * @param version
     *            The EAS version string.
     * @return the EASVersion object representing the specified EAS version
     *         string.
     * @throws EASVersionException if the version is null or unknown.
     */
    public static EASVersion getInstance(String version) throws EASVersionException {
        if (version == null) {
            throw new EASVersionException("Null EAS protocol version...");
        }

        // A compareTo result of zero means exact string equality, so "16" or "16.00" are rejected
        // as unknown.
        if (version.compareTo("2.0") == 0) {
            return EAS_2_0;
        } else if (version.compareTo("2.1") == 0) {
            return EAS_2_1;
        } else if (version.compareTo("2.5") == 0) {
            return EAS_2_5;
        } else if (version.compareTo("12.0") == 0) {
            return EAS_12_0;
        } else if (version.compareTo("12.1") == 0) {
            return EAS_12_1;
        } else if (version.compareTo("14.0") == 0) {
            return EAS_14_0;
        } else if (version.compareTo("14.1") == 0) {
            return EAS_14_1;
        } else if (version.compareTo("16.0") == 0) {
            return EAS_16_0;
        } else if (version.compareTo("16.1") == 0) {
            return EAS_16_1;
        }
        throw new EASVersionException("Unknown EAS protocol version...");
    }
}
