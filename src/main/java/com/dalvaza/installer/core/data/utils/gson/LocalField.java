package com.dalvaza.installer.core.data.utils.gson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field whose serialization and de-serialization should be skipped; both are skipped by default.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface LocalField {
    // Both flags default to true, so a bare @LocalField excludes the field in both directions.
    boolean shouldSkipSerialization() default true;
    boolean shouldSkipDeserialization() default true;
}
