package com.brivirix.nfm.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Field for serialization
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface NFMProperty {

    /**
     * variable name(or key)
     */
    String key() default "";
}
