/*
 * Helpers that join the stored user and Config with Android services. They answer whether someone
 * is signed in, build the basicInfo JSON sent with requests, and open a QQ chat, showing a toast
 * when no app handles it.
 */
package com.obrozo.config;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class AppTools {
    public static boolean isLogin() {
        return !Tools.isEmpty(AppData.getUserId());
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** What every request carries as basicInfo. */
    public static JSONObject getbasicInfo(Context context) throws JSONException {
        JSONObject basicInfo = new JSONObject();
        // With no one signed in this is null, and org.json's put with a null value removes the
        // key, so userId is then left out.
        basicInfo.put("userId", AppData.getUserId());
        basicInfo.put("version", getVersion(context));
        basicInfo.put("channel", Config.channel);
        return basicInfo;
    }

    public static void startQQChat(Context context, String qq) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "未安装QQ，无法联系客服", Toast.LENGTH_LONG).show();
        }
    }
}
