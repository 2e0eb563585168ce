package com.elrevex.security.abtest;

import java.util.List;

/**
 * A remote A/B plan: the user groups to draw from.
 */
public class ABTestBean {
    public List<TestUserBean> mUsers;
}
