/*
 * Builds Address values from header text and turns them back into header text. parse unfolds the
 * list and lets Android's Rfc822Tokenizer split it, keeping only tokens that hold an address.
 * toString quotes names that need it, so pack output can be read again by unpack. Equality and
 * hashing use the address alone.
 */
package com.brivirix.hd3.domain.utils.mime.mail;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import com.brivirix.hd3.domain.utils.mime.MimeUtility;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * One mailbox: an address and an optional personal name. A list of them is packed into, and
 * parsed back from, the RFC 822 form of an address header ("Name" <a@b>, c@d).
 */
public class Address {
    /**
     * A name with one of these characters must be quoted in a header.
     */
    private static final Pattern SPECIALS = Pattern.compile(".*[()<>@,;:\\\\\".\\[\\]].*");

    /**
     * Returned for empty input and passed to toArray, which hands back this same zero-length array
     * when nothing was kept.
     */
    private static final Address[] EMPTY = new Address[0];

    private final String mAddress;

    private final String mPersonal;

    public Address(String address) {
        this(address, null);
    }

    /**
     * The personal name is decoded when it holds RFC 2047 encoded words; an empty name counts as
     * none.
     */
    public Address(String address, String personal) {
        mAddress = address;
        String name = decodeAddressName(personal);
        // TextUtils.isEmpty treats null and empty alike, so mPersonal is either a non-empty name
        // or null.
        mPersonal = TextUtils.isEmpty(name) ? null : name;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPersonal() {
        return mPersonal;
    }

    /**
     * Parses an address list. Entries without an '@' (groups, bare words) are left out; null or
     * empty input gives an empty array.
     */
    public static Address[] parse(String addressList) {
        if (TextUtils.isEmpty(addressList)) {
            return EMPTY;
        }
        ArrayList<Address> addresses = new ArrayList<>();
        for (Rfc822Token token : Rfc822Tokenizer.tokenize(MimeUtility.unfold(addressList))) {
            String address = token.getAddress();
            // indexOf('@') > 0 also drops an address that starts with '@'.
            if (!TextUtils.isEmpty(address) && address.indexOf('@') > 0) {
                addresses.add(new Address(address.trim(), token.getName()));
            }
        }
        return addresses.toArray(EMPTY);
    }

    /**
     * Joins the addresses in header form with ", ". Null or empty gives "".
     */
    public static String pack(Address[] addresses) {
        if (addresses == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Address address : addresses) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(address.toString());
        }
        return sb.toString();
    }

    public static Address[] unpack(String packed) {
        return parse(packed);
    }

    /**
     * Decodes RFC 2047 encoded words and drops surrounding double quotes; null stays null.
     */
    public static String decodeAddressName(String name) {
        if (name == null) {
            return null;
        }
        String decoded = MimeUtility.unfoldAndDecode(name).trim();
        // Only one pair of outer quotes is removed, after decoding and trimming.
        if (decoded.length() >= 2 && decoded.startsWith("\"") && decoded.endsWith("\"")) {
            decoded = decoded.substring(1, decoded.length() - 1);
        }
        return decoded;
    }

    /**
     * The header form: the bare address, or the name (quoted when it holds specials) and the
     * address in angle brackets.
     */
    @Override
    public String toString() {
        // A name equal to the address would only repeat it, so the bare address is written.
        if (mPersonal == null || mPersonal.equals(mAddress)) {
            return mAddress;
        }
        String name = mPersonal;
        if (SPECIALS.matcher(name).matches()) {
            // Backslashes are doubled before quotes are escaped; the reverse order would double
            // the backslashes just added. A name such as J. Doe holds a '.', so it becomes "J.
            // Doe" <a@b>.
            name = '"' + name.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        }
        return name + " <" + mAddress + ">";
    }

    @Override
    public boolean equals(Object o) {
        // Personal names are ignored and the address is compared case-sensitively, matching
        // hashCode.
        return o instanceof Address && TextUtils.equals(mAddress, ((Address) o).mAddress);
    }

    @Override
    public int hashCode() {
        return mAddress == null ? 0 : mAddress.hashCode();
    }
}
