/*
 * Stand-in for the app's backend server, which can't be had here: it keeps one user in memory
 * and does the menu's three calls for real. Runs alone with the JDK:
 * java stubs/server/ApiServer.java [port]   (127.0.0.1, port 8080 by default)
 */
package com.obrozo.server;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps one user in memory and answers the calls that a handler passes in; answer is synchronized,
 * so every change to the balances and the sign-in flag happens under one lock.
 */
public class ApiServer {
    /** T-diamonds per T-coin, as the app's Config.tCoinConvertRatio. */
    static final int RATIO = 10;
    private final int id = 1;
    /**
     * Fresh values for each started server; a GetUserData reply derives nextLevel from level, e.g.
     * 3 gives 4.
     */
    private int level = 3, exp = 30, nextExp = 120, ttCoin = 100;
    private long ttDiamond = 0;
    private boolean signIn = false;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ApiServer on 127.0.0.1");
    }

    /** Starts a server with a fresh user; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        ApiServer api = new ApiServer();
        // Binds to loopback only; a backlog of 0 lets the system choose its default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Api/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // Reads the whole body into memory, byte by byte, until the stream ends.
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            // getPath leaves out any query string, so only the path picks the call.
            byte[] out = api.answer(exchange.getRequestURI().getPath(), body.toString("UTF-8"))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            // Status is 200 for every call, including refused ones; the outcome travels in the
            // JSON code field.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        return server;
    }

    synchronized String answer(String path, String request) {
        // Each call must carry userId 1; a request without that key gives -1 and is refused with
        // code 1.
        if (number(request, "userId") != id) {
            return reply(1, "用户不存在", "null");
        }
        switch (path) {
            case "/Api/GetUserData":
                return reply(0, "获取成功", "{\"id\":" + id + ",\"name\":\"张三\",\"nickName\":\"小张\",\"mobile\":\"13800000000\","
                        + "\"headImg\":\"\",\"level\":" + level + ",\"nextLevel\":" + (level + 1)
                        + ",\"exp\":" + exp + ",\"nextExp\":" + nextExp + ",\"ttCoin\":" + ttCoin
                        + ",\"ttDiamond\":\"" + ttDiamond + "\",\"signIn\":" + signIn
                        + ",\"sharePage\":\"https://example.com/share\",\"shareTitle\":\"一起来玩\",\"shareDescription\":\"签到领T币\"}");
            case "/Api/UserSignIn":
                // Nothing here clears signIn, so only the first sign-in on a server succeeds and
                // adds 10 exp, e.g. 30 becomes 40.
                if (signIn) {
                    return reply(1, "今日已签到", "null");
                }
                signIn = true;
                exp += 10;
                return reply(0, "签到成功", "null");
            case "/Api/UserConvert":
                long coins = number(request, "ttCoin");
                // A missing ttCoin key gives -1 and lands here, as does asking for more than the
                // balance.
                if (coins <= 0 || coins > ttCoin) {
                    return reply(1, "T币余额不足或数量有误", "null");
                }
                // With 100 coins and a request for 30, ttCoin becomes 70 and ttDiamond grows by 30
                // × 10 = 300.
                ttCoin -= coins;
                ttDiamond += coins * RATIO;
                return reply(0, "兑换成功", "{\"ttCoin\":" + ttCoin + ",\"ttDiamond\":\"" + ttDiamond + "\"}");
            default:
                return reply(404, "没有这个接口", "null");
        }
    }

    /** The whole number under the key in the request, or -1. */
    private static long number(String request, String key) {
        // Takes the first match anywhere in the text, quoted or bare, with an optional minus sign;
        // digits too many for a long make parseLong throw.
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?(-?\\d+)").matcher(request);
        return m.find() ? Long.parseLong(m.group(1)) : -1;
    }

    private static String reply(int code, String msg, String data) {
        // msg is put in as it stands, so it must hold no quote or backslash; data must already be
        // JSON text, such as null.
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\",\"data\":" + data + "}";
    }
}
