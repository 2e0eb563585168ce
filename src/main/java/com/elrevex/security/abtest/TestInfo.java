/*
 * Runtime class annotation that ABTest reads for its test window, given as two "yyyy-MM-dd
 * HH:mm:ss" strings, and for whether saved groups should be redrawn.
 */
package com.elrevex.security.abtest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TestInfo {
    boolean rebuild() default false;
    String startTime();
    String endTime();

}
