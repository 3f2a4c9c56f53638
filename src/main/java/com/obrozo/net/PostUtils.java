/*
 * Sends one blocking POST of a JSON body to a path under Config.BASE_URL and returns the reply
 * body as a string, so callers must run it off Android's main thread.
 */
package com.obrozo.net;

import android.content.Context;

import com.obrozo.config.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class PostUtils {
    /** Posts the JSON text to the backend's path and returns the response body. */
    public String gettask(Context context, String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.BASE_URL + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Ten-second connect and read limits turn an unreachable backend into an IOException
        // instead of a hang.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        // Any status but 200 throws, e.g. "HTTP 500", without reading that reply's body.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        // The \A delimiter makes next() return the whole stream as one token; an empty body gives
        // "".
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }
}
