package com.elrevex.security.abtest;

/**
 * One user group of a remote A/B plan with its weight.
 */
public class TestUserBean {
    private String user;
    private int odds;

    public String getUser() {
        return user;
    }

    public int getOdds() {
        return odds;
    }
}
