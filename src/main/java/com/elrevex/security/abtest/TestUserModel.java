/*
 * Runtime field annotation that tells ABTest whether a TestUser constant can be drawn, its weight,
 * its upgrade-user flag and whether it is the fallback.
 */
package com.elrevex.security.abtest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TestUserModel {
    boolean isTestUser() default false;

    int odds() default 1;

    boolean isUpGradeUser() default false;

    boolean isDefaultUser() default false;
}
