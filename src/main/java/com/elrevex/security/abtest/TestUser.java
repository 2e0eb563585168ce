/*
 * Holds the group strings as static constants whose TestUserModel annotations ABTest reads by
 * reflection: one default group kept out of the test, and three test groups weighted 25, 25 and 50
 * out of 100.
 */
package com.elrevex.security.abtest;

public class TestUser {
    // 默认区，不参与测试
    @TestUserModel(isTestUser = false, isDefaultUser = true)
    public static final String USER_Z = "z";

    // 测试区
    @TestUserModel(isTestUser = true, odds = 25)
    public static final String USER_A = "a";

    // 测试区
    @TestUserModel(isTestUser = true, odds = 25)
    public static final String USER_B = "b";

    // 测试区
    @TestUserModel(isTestUser = true, odds = 50)
    public static final String USER_C = "c";
}
