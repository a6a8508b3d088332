package com.brivirix.hd3.domain.entity.schema;

import android.text.TextUtils;

import com.brivirix.hd3.utils.PackedString;

import javax.annotation.Nullable;

import kotlin.text.StringsKt;

public class LocationPackedString {
    private String packedStr = null;
    private PackedString packedObj = null;

    public static final String DISPLAY_NAME = "DN";
    public static final String COUNTRY = "CN";
    public static final String STATE = "SN";
    public static final String CITY = "CT";
    public static final String STREET = "ST";
    public static final String POSTAL_CODE = "PC";
    public static final String ALTITUDE = "ALT";
    public static final String ALTITUDE_ACCURACY = "ALTACC";
    public static final String LONGITUDE = "LON";
    public static final String LATITUDE = "LAT";
    public static final String LATITUDE_ACCURACY = "LATACC";
    public static final String ANNOTATION = "ANN";
    public static final String LOCATION_URI = "LOCURI";

    public LocationPackedString() {
        packedStr = null;
        packedObj = null;
    }

    public LocationPackedString(final String displayName) {
        PackedString.Builder packedStringBuilder = new PackedString.Builder();
        safePutDisplayName(displayName, packedStringBuilder);
        packedStr = packedStringBuilder.toString();
    }

    public LocationPackedString(final String displayName, @Nullable final String country, @Nullable final String state,
            @Nullable final String city, @Nullable final String street, @Nullable final String postalCode,
            @Nullable final String altitude, @Nullable final String altitudeAccuracy, @Nullable final String longitude,
            @Nullable final String latitude, @Nullable final String latitudeAccuracy, @Nullable final String annotation,
            @Nullable final String locationUri) {
        PackedString.Builder packedStringBuilder = new PackedString.Builder();
        safePutDisplayName(displayName, packedStringBuilder);
        packedStringBuilder.put(COUNTRY, country);
        packedStringBuilder.put(STATE, state);
        packedStringBuilder.put(CITY, city);
        packedStringBuilder.put(STREET, street);
        packedStringBuilder.put(POSTAL_CODE, postalCode);
        packedStringBuilder.put(ALTITUDE, altitude);
        packedStringBuilder.put(ALTITUDE_ACCURACY, altitudeAccuracy);
        packedStringBuilder.put(LONGITUDE, longitude);
        packedStringBuilder.put(LATITUDE, latitude);
        packedStringBuilder.put(LATITUDE_ACCURACY, latitudeAccuracy);
        packedStringBuilder.put(ANNOTATION, annotation);
        packedStringBuilder.put(LOCATION_URI, locationUri);
        packedStr = packedStringBuilder.toString();
    }

    public PackedString getPackedString() {
        if (packedObj == null) {
            packedObj = new PackedString(packedStr);
        }
        return packedObj;
    }

    public String getString() {
        return packedStr;
    }

    public LocationPackedString setPackedString(final String packedStr) {
        this.packedStr = packedStr;
        this.packedObj = null;
        return this;
    }

    public String getDisplayName() {
        PackedString ps = getPackedString();
        return ps.get(DISPLAY_NAME);
    }

    public String getCountry() {
        PackedString ps = getPackedString();
        return ps.get(COUNTRY);
    }

    public String getState() {
        PackedString ps = getPackedString();
        return ps.get(STATE);
    }

    public String getCity() {
        PackedString ps = getPackedString();
        return ps.get(CITY);
    }

    public String getStreet() {
        PackedString ps = getPackedString();
        return ps.get(STREET);
    }

    public String getPostalCode() {
        PackedString ps = getPackedString();
        return ps.get(POSTAL_CODE);
    }

    public String getAltitude() {
        PackedString ps = getPackedString();
        return ps.get(ALTITUDE);
    }

    public String getAltitudeAccuracy() {
        PackedString ps = getPackedString();
        return ps.get(ALTITUDE_ACCURACY);
    }

    public String getLongitude() {
        PackedString ps = getPackedString();
        return ps.get(LONGITUDE);
    }

    public String getLatitude() {
        PackedString ps = getPackedString();
        return ps.get(LATITUDE);
    }

    public String getLatitudeAccuracy() {
        PackedString ps = getPackedString();
        return ps.get(LATITUDE_ACCURACY);
    }

    public String getAnnotation() {
        PackedString ps = getPackedString();
        return ps.get(ANNOTATION);
    }

    public String getLocationUri() {
        PackedString ps = getPackedString();
        return ps.get(LOCATION_URI);
    }

    public static String getDisplayName(String packedStr) {
        if (TextUtils.isEmpty(packedStr)) {
            return "";
        }

        PackedString packedString = new PackedString(packedStr);
        String location = packedString.get(LocationPackedString.DISPLAY_NAME);
        if (location == null) {
            return "";
        }

        return location.trim();
    }

    public static String updateDisplayName(String packedStr, String newDisplayName) {
        PackedString.Builder builder = new PackedString.Builder(packedStr);
        safePutDisplayName(newDisplayName, builder);
        return builder.toString();
    }

    public static String createLocation(String location) {
        PackedString.Builder builder = new PackedString.Builder();
        safePutDisplayName(location, builder);
        return builder.toString();
    }

    public static String createLocation(String location, Double longitude, Double latitude) {
        PackedString.Builder builder = new PackedString.Builder();
        safePutDisplayName(location, builder);
        builder.put(LONGITUDE, String.valueOf(longitude));
        builder.put(LATITUDE, String.valueOf(latitude));
        return builder.toString();
    }

    public boolean isValid(String packedString) {
        if (getDisplayName() == null && !TextUtils.isEmpty(packedString) && !"\u0002DN".equals(packedString)) {
            return false;
        }

        return true;
    }

    public boolean isValid() {
        if (getDisplayName() == null && !TextUtils.isEmpty(packedStr) && !"\u0002DN".equals(packedStr)) {
            return false;
        }

        return true;
    }

    public static String getLocation(String packedStr) {
        LocationPackedString packed = new LocationPackedString();
        packed.setPackedString(packedStr);
        if (!TextUtils.isEmpty(packed.getDisplayName()) && packed.getDisplayName().trim().length() != 0 || packed.isValid(packedStr)) {
            return LocationPackedString.getDisplayName(packedStr);
        }

        return packedStr;
    }

    private static void safePutDisplayName(String displayName, PackedString.Builder builder) {
        if (displayName != null && StringsKt.isBlank(displayName)) {
            builder.put(DISPLAY_NAME, null);
        } else {
            builder.put(DISPLAY_NAME, displayName);
        }
    }
}
