/*
 * Holds four session strings that start empty rather than null, so the getters of a session made
 * with the no-argument constructor return empty strings.
 */
package com.bravalio.platform.android.login.model;

/**
 * The platform's login session; the four values travel as the QQWSID/QQWTOKEN/QQWUID/QQWUNAME
 * cookies of every platform request.
 */
public class XinydUserSession {
    private String sid = "";
    private String token = "";
    private String uid = "";
    private String uname = "";

    public XinydUserSession() {
    }

    /**
     * The order is sid, token, uid, uname; all four are Strings, so a swapped call still compiles.
     */
    public XinydUserSession(String sid, String token, String uid, String uname) {
        this.sid = sid;
        this.token = token;
        this.uid = uid;
        this.uname = uname;
    }

    public String getSID() {
        return sid;
    }

    public void setSID(String sid) {
        this.sid = sid;
    }

    public String getToken() {
        return token;
    }

    /**
     * Spelled differently from getToken, but both use the same field.
     */
    public void setTOKEN(String token) {
        this.token = token;
    }

    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public String getUNAME() {
        return uname;
    }

    public void setUNAME(String uname) {
        this.uname = uname;
    }
}
