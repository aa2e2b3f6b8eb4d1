/*
 * A type-use annotation, kept at runtime, describing a boolean setting by key, text and default;
 * alternates is optional and needsRestart is true unless given.
 */
package com.miratra.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface QPropDescB {
    String key();

    String desc();

    boolean def();

    String alternates() default "";

    boolean needsRestart() default true;
}
