/*
 * A type-use annotation, kept at runtime, for an integer setting; like QPropDescB, but with an int
 * default and min and max bounds that default to the full int range.
 */
package com.miratra.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface QPropDescI {
    String key();

    String desc();

    int def();

    int min() default Integer.MIN_VALUE;

    int max() default Integer.MAX_VALUE;

    String alternates() default "";

    boolean needsRestart() default true;
}
