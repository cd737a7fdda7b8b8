/*
 * Runtime-retained Moshi qualifier that routes annotated ints through the hex color adapter.
 */
package com.belritix.theme;

import com.squareup.moshi.JsonQualifier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@JsonQualifier
public @interface HexColor {
}
