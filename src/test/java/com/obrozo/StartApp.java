package com.obrozo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import com.obrozo.activity.MainActivity;
import com.obrozo.config.AppData;
import com.obrozo.djry.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app with Robolectric as its host: signs in as the backend stand-in's user (the app's
 * sign-in is not in this part), opens the menu and prints it. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        AppData.setUserInfo("1", "张三", "小张", "13800000000", "", 0, 3, false, 4, 30, 0, 120);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        TextView tcoin = activity.findViewById(R.id.text_tcoin);
        idleUntil(() -> tcoin.length() > 0);
        String[] labels = {"用户：", "", "", "等级：", "版本：", "客服QQ："};
        int[] ids = {R.id.name, R.id.text_tcoin, R.id.text_tz, R.id.text_level, R.id.text_version, R.id.text_kf};
        for (int i = 0; i < ids.length; i++) {
            System.out.println(labels[i] + ((TextView) activity.findViewById(ids[i])).getText());
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
