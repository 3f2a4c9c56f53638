/*
 * Read-only holder for the user-data reply: identity, level and experience progress, coin and
 * diamond balances, today's sign-in flag and the share texts. No code here sets the fields. They
 * keep Java defaults (null, 0, false) until something outside the class fills them.
 */
package com.obrozo.bean;

/** The user data that /Api/GetUserData answers with. */
public class UserInfoBean {
    private int id;
    private String name;
    private String nickName;
    private String mobile;
    private String headImg;
    private int level;
    private int nextLevel;
    private int exp;
    private int nextExp;
    private int ttCoin;
    /**
     * This is an Object rather than an int like ttCoin, so callers must convert it.
     * AppData.setUserInfo, for example, takes the diamond count as an int.
     */
    private Object ttDiamond;
    private boolean signIn;
    private String sharePage;
    private String shareTitle;
    private String shareDescription;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getHeadImg() {
        return headImg;
    }

    public int getLevel() {
        return level;
    }

    public int getNextLevel() {
        return nextLevel;
    }

    public int getExp() {
        return exp;
    }

    public int getNextExp() {
        return nextExp;
    }

    public int getTtCoin() {
        return ttCoin;
    }

    public Object getTtDiamond() {
        return ttDiamond;
    }

    public boolean isSignIn() {
        return signIn;
    }

    public String getSharePage() {
        return sharePage;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareDescription() {
        return shareDescription;
    }
}
