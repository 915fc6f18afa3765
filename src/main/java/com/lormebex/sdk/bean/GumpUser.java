/*
 * Mutable holder for the SDK account's uid, account type and login session key, with plain getters
 * and setters that perform no checks.
 */
package com.lormebex.sdk.bean;

public class GumpUser {
    //sdk账户uid
    private String uid;
    //账户类型
    private int accountType;
    //用户登录session
    private String sessionKey;


    public String getUid() {
        return uid;
    }

    public int getAccountType() {
        return accountType;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }
}
