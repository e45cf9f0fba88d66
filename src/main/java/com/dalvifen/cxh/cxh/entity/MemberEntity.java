/*
 * Member account record. Unlike the read-only entities beside it, every field has both a getter
 * and a setter, so callers can build a member or change one field by field.
 */
package com.dalvifen.cxh.cxh.entity;

/**
 * 描述：会员
 */
public class MemberEntity {
    private int memberId;
    private String account;//账号
    private String password;
    private String nickName;
    private String headportraiturl;//头像路径
    /**
     * This is a primitive boolean, so it defaults to false. A member created with the implicit
     * no-argument constructor counts as not a first login until this is set.
     */
    private boolean firstLogin;//是否首次登录

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadportraiturl() {
        return headportraiturl;
    }

    public void setHeadportraiturl(String headportraiturl) {
        this.headportraiturl = headportraiturl;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }
}
