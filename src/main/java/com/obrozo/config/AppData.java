/*
 * Process-wide static record of the signed-in user, written all at once by setUserInfo and read
 * through static getters. Until it is written, userId is null, which AppTools.isLogin reads as
 * signed out.
 */
package com.obrozo.config;

/**
 * The signed-in user's data, as the last sign-in or refresh stored it.
 */
public class AppData {
    private static String userId, names, headImgUrl;
    private static int level, exp, nextExp;
    private static boolean signin;

    /**
     * Parameters are not in getter order: the test call ("1", ..., 0, 3, false, 4, 30, 0, 120)
     * sets level 3, exp 30 and nextExp 120.
     */
    public static void setUserInfo(String id, String name, String nickName, String mobile, String headImg, int ttCoin,
                                   int level, boolean signIn, int nextLevel, int exp, int ttDiamond, int nextExp) {
        AppData.userId = id;
        AppData.names = name;
        AppData.headImgUrl = headImg;
        AppData.level = level;
        AppData.signin = signIn;
        AppData.exp = exp;
        AppData.nextExp = nextExp;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getNames() {
        return names;
    }

    public static String getHeadImgUrl() {
        return headImgUrl;
    }

    public static int getLevel() {
        return level;
    }

    public static int getExp() {
        return exp;
    }

    public static int getNextExp() {
        return nextExp;
    }

    public static boolean getSignin() {
        return signin;
    }
}
