package com.obrozo.config;

/**
 * App settings, and the balances and share texts that the last refresh cached.
 */
public class Config {
    /** The backend's address; it points at this machine. */
    public static String BASE_URL = "http://127.0.0.1:8080";
    public static String kf_qq = "800012345";
    public static String channel = "official";
    /** 0 hides recharge and share. */
    public static int forecastSwitch = 1;
    /** T-diamonds per T-coin. */
    public static int tCoinConvertRatio = 10;
    public static String tb_info, tz_info;
    public static String shareUrl, shareTitle, shareDesc;
}
