/*
 * Adds a user type, a last login time and a map of third-party users keyed by type to the base
 * user. getUserId/setUserId and getSession/setSession read and write the inherited userID and
 * userSession, so a value set through either class is seen through the other.
 */
package com.bravalio.platform.android.model;

import com.bravalio.platform.android.login.model.XinydUserSession;

import java.util.HashMap;

/**
 * A platform user as the older SDK calls reach it (getUserId, getSession, user type, third-party
 * users by type). It is the same object as login.model.XinydUser.
 */
public class XinydUser extends com.bravalio.platform.android.login.model.XinydUser {
    private int userType;
    private long lastLoginTime;
    /**
     * One TpUser per type, so adding a second one under the same type replaces the first.
     */
    private final HashMap<Integer, TpUser> tpUsers = new HashMap<>();

    public static class TpUser {
        private final String tpUserId;
        private final String tpData;

        public TpUser(String tpUserId, String tpData) {
            this.tpUserId = tpUserId;
            this.tpData = tpData;
        }

        public String getTpUserId() {
            return tpUserId;
        }

        public String getTpData() {
            return tpData;
        }
    }

    public String getUserId() {
        return userID;
    }

    public void setUserId(String userId) {
        this.userID = userId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public XinydUserSession getSession() {
        return userSession;
    }

    /**
     * Replaces the session object; a caller still holding the old one from getUserSession keeps
     * seeing its old values.
     */
    public void setSession(XinydUserSession session) {
        this.userSession = session;
    }

    public void addTpUser(int tpType, String tpUserId, String tpData) {
        tpUsers.put(tpType, new TpUser(tpUserId, tpData));
    }

    /**
     * Null when no tp user of that type has been added.
     */
    public TpUser getTpUser(int tpType) {
        return tpUsers.get(tpType);
    }
}
