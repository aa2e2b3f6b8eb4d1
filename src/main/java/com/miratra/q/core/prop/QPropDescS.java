/*
 * Runtime type-use annotation describing a string setting; it is placed on an extends clause so
 * BaseProperty can read it, and options is a comma list that StringProperty enforces.
 */
package com.miratra.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface QPropDescS {
    String key();

    String desc();

    String def() default "";

    String alternates() default "";

    String suggestions() default "";

    String options() default "";

    boolean needsRestart() default true;
}
