/*
 * Body format enum that pairs Text with the int 0 and Html with 1, and converts back from those
 * ints.
 */
package com.brivirix.hd3.domain.model;

/**
 * BodyType.
 */
public enum BodyType {
    /**
     * Plain text format
     */
    Text(0),

    /**
     * HTML format
     */
    Html(1);

    BodyType(int value) {
        this.value = value;
    }

    /**
     * Only 0 gives Text. Any other value, including negatives or 2, maps to Html.
     */
    public static BodyType of(int value) {
        if (value == 0) {
            return Text;
        }

        return Html;
    }

    private final int value;

    public int getValue() {
        return value;
    }
}
