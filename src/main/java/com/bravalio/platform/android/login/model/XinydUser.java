package com.bravalio.platform.android.login.model;

/**
 * A platform user as the newer SDK calls reach it. model.XinydUser extends it, so one login gives
 * one object that both Constant.currentUser and Constant.CURRENT_USER hold.
 */
public class XinydUser {
    protected String userID;
    protected String email = "";
    protected String userTpType = "";
    protected String userTpData = "{}";
    protected XinydUserSession userSession = new XinydUserSession();

    public String getUserID() {
        return userID;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserTpType() {
        return userTpType;
    }

    public void setUserTpType(String userTpType) {
        this.userTpType = userTpType;
    }

    public String getUserTpData() {
        return userTpData;
    }

    public void setUserTpData(String userTpData) {
        this.userTpData = userTpData;
    }

    public XinydUserSession getUserSession() {
        return userSession;
    }
}
