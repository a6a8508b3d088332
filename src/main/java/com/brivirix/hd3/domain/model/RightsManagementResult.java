/*
 * Holds the result of a rights-management query: an int status and a list of key/value records.
 * Each record stores its entries in its own PackedString.Builder under the tid, name and
 * description keys.
 */
package com.brivirix.hd3.domain.model;

import com.brivirix.hd3.domain.status.EmailServiceStatus;
import com.brivirix.hd3.utils.PackedString;

import java.util.ArrayList;

public class RightsManagementResult {

    public static class RMData {

        public final static String TID = "tid";
        public final static String NAME = "name";
        public final static String DESCRIPTION = "description";

        /**
         * Each record owns a separate builder, so entries never leak between records.
         */
        PackedString.Builder builder = new PackedString.Builder();
        public void put(final String name, final String value) {
            builder.put(name, value);
        }

        public String get(final String key) {
            return builder.get(key);
        }
    }

    public int error;
    /**
     * Starts empty; addRMData appends records in call order, and duplicates are kept.
     */
    public ArrayList<RMData> RMData = new ArrayList<>();

    public RightsManagementResult() {
        // With no argument, the status defaults to EmailServiceStatus.UNSPECIFIED_EXCEPTION.
        this(EmailServiceStatus.UNSPECIFIED_EXCEPTION);
    }

    public RightsManagementResult(final int error) {
        this.error = error;
    }

    public boolean isSuccess() {
        // Success only when the status equals 1 exactly.
        return error == 1;
    }

    public boolean isNotSupported() {
        return error == 168;
    }

    public void addRMData(final RMData data) {
        this.RMData.add(data);
    }
}
