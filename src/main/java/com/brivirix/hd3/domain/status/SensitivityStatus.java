/*
 * Sensitivity levels run from 0 (normal) to 3 (confidential), and SENSITIVITY holds the name of
 * the column that stores the level.
 */
package com.brivirix.hd3.domain.status;

public class SensitivityStatus {
    public static final int NORMAL_SENSITIVITY = 0;
    public static final int PERSONAL_SENSITIVITY = 1;
    public static final int PRIVATE_SENSITIVITY = 2;
    public static final int CONFIDENTIAL_SENSITIVITY = 3;

    // Column name
    public static final String SENSITIVITY = "sensitivity";
}
