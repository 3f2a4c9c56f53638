/*
 * Runs MainActivity under Robolectric against an in-process ApiServer and drives the menu fragment
 * through clicks. It checks the fragment's views, toasts, dialogs and started intents, plus the
 * static AppData and Config values it writes. Each test gets a fresh server and a signed-in user
 * 1, whose balance starts at 100 coins, 0 diamonds, level 3 and 30 of 120 experience. Server
 * replies arrive asynchronously, so tests poll with idleUntil for a visible effect before
 * asserting.
 */
package com.obrozo.fragement;

import static com.obrozo.StartApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obrozo.activity.MainActivity;
import com.obrozo.activity.RechargeActivity;
import com.obrozo.activity.SettingActivity;
import com.obrozo.config.AppData;
import com.obrozo.config.Config;
import com.obrozo.djry.R;
import com.obrozo.server.ApiServer;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The menu's jobs, through MainActivity, against the backend stand-in on a free port. */
@RunWith(RobolectricTestRunner.class)
public class MineMenuFragementTest {
    private HttpServer server;
    private MainActivity activity;
    private MineMenuFragement menu;
    private DrawerLayout drawer;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and BASE_URL is pointed at it so PostUtils
        // reaches this server.
        server = ApiServer.start(0);
        Config.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort();
        // Config fields are static, so setup restores the switch that refreshShowsServerData turns
        // off.
        Config.forecastSwitch = 1;
        // Signed in before the activity is built, since startShowsSignedInUser expects the stored
        // name to be shown on start.
        signIn("1", false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu = MineMenuFragement.mineMenuFragement;
        drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(Gravity.START, false);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void signIn(String userId, boolean signedIn) {
        // The first argument picks which server user the requests name; only user 1 exists there,
        // so any other id gets 用户不存在.
        AppData.setUserInfo(userId, "张三", "小张", "13800000000", "", 0, 3, signedIn, 4, 30, 0, 120);
    }

    private void awaitRefresh() {
        // The coin text stays empty until a refresh fills it, so a non-empty length marks a
        // finished refresh. A test that refreshes again must clear the text first.
        idleUntil(() -> menu.text_tcoin.length() > 0);
    }

    private String awaitToast() {
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // Cleared after reading, so the next awaitToast waits for a new toast instead of returning
        // this one.
        ShadowToast.reset();
        return text;
    }

    @Test
    public void startShowsSignedInUser() {
        assertEquals(AppData.getNames(), menu.text_name.getText().toString());
        assertEquals("1.0", menu.text_version.getText().toString());
    }

    @Test
    public void refreshShowsServerData() {
        awaitRefresh();
        // Runs main-thread work that is due within three more seconds before the views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("T币：100", menu.text_tcoin.getText().toString());
        assertEquals("T钻：0", menu.text_tz.getText().toString());
        assertEquals("3", menu.text_level.getText().toString());
        // An experience of 30 out of 120 gives 25 percent.
        assertEquals(25f, menu.circularProgressBar.getProgress(), 0.01f);
        assertEquals(Config.kf_qq, menu.text_kf.getText().toString());
        assertEquals("100", Config.tb_info);
        // The expected URL is sharePage with the channel as c and the version as v appended.
        assertEquals("https://example.com/share?c=official&v=1.0", Config.shareUrl);
        assertEquals(View.VISIBLE, menu.layout_share.getVisibility());

        Config.forecastSwitch = 0;
        // Cleared so that awaitRefresh waits for this refresh rather than seeing the earlier text.
        menu.text_tcoin.setText("");
        menu.refreshUserInfo();
        awaitRefresh();
        // The user-area recharge entry keeps its space (INVISIBLE), while the recharge and share
        // rows are removed (GONE).
        assertEquals(View.INVISIBLE, menu.layout_user_recharge.getVisibility());
        assertEquals(View.GONE, menu.layout_recharge.getVisibility());
        assertEquals(View.GONE, menu.layout_share.getVisibility());

        signIn("2", false);
        menu.refreshUserInfo();
        assertEquals("用户不存在", awaitToast());
    }

    @Test
    public void signInOncePerDay() {
        awaitRefresh();
        menu.layout_qd.performClick();
        // The sign-in reply arrives later, so the test waits for AppData's flag. The expected exp
        // of 40 is the starting 30 plus the 10 the server adds.
        idleUntil(AppData::getSignin);
        assertTrue(AppData.getSignin());
        assertEquals(40, AppData.getExp());
        menu.layout_qd.performClick();
        // While AppData already says signed in, the toast appears at once, with no request.
        assertEquals("今日已签到", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        // Only the local flag goes back to false while the server still has it set, so the click
        // sends a request. No toast shows at once, and the server's refusal arrives later.
        signIn("1", false);
        menu.layout_qd.performClick();
        assertNull(ShadowToast.getLatestToast());
        assertEquals("今日已签到", awaitToast());
    }

    private Dialog openConversion() {
        menu.layout_dh.performClick();
        // The conversion dialog is read back as the latest dialog Robolectric saw.
        return ShadowDialog.getLatestDialog();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void convert(Dialog dialog, String coins) {
        ((EditText) dialog.findViewById(R.id.edit_money)).setText(coins);
        dialog.findViewById(R.id.layout_sure).performClick();
    }

    @Test
    public void conversion() {
        awaitRefresh();
        Dialog dialog = openConversion();
        assertEquals("T币余额：100", text(dialog, R.id.text_tbye));
        assertEquals("T钻余额：0", text(dialog, R.id.text_tzye));
        // The ratio line reflects Config.tCoinConvertRatio, 10.
        assertEquals("（1T币=10T钻）", text(dialog, R.id.text_dh_tip));
        // The all button ticks the diamond box and fills in the whole coin balance, 100.
        dialog.findViewById(R.id.layout_all).performClick();
        assertTrue(((CheckBox) dialog.findViewById(R.id.check_tz)).isChecked());
        assertEquals("100", text(dialog, R.id.edit_money));

        // A blank entry is refused at once without a request, so the toast is read without
        // waiting.
        convert(dialog, " ");
        assertEquals("输入的T币不能空", ShadowToast.getTextOfLatestToast());
        convert(dialog, "05");
        assertEquals("您输入的T币不符合规范", awaitToast());
        // Eleven digits exceed int's 2,147,483,647, and like the leading zero above, the entry is
        // refused as malformed.
        convert(dialog, "99999999999");
        assertEquals("您输入的T币不符合规范", awaitToast());
        assertTrue(dialog.isShowing());

        // Surrounding spaces are accepted. After 30 coins the menu and Config show 100−30=70 coins
        // and 30×10=300 diamonds.
        convert(dialog, " 30 ");
        assertFalse(dialog.isShowing());
        assertEquals("兑换成功", awaitToast());
        assertEquals("T币：70", menu.text_tcoin.getText().toString());
        assertEquals("T钻：300", menu.text_tz.getText().toString());
        assertEquals("70", Config.tb_info);
        assertEquals("300", Config.tz_info);

        // 71 passes the input checks but exceeds the server's 70, so this refusal comes from the
        // server.
        convert(openConversion(), "71");
        assertEquals("T币余额不足或数量有误", awaitToast());

        // With the server gone the request fails. The loading dialog still closes, no toast
        // appears and the balance stays 70.
        server.stop(0);
        convert(openConversion(), "10");
        Dialog loading = ShadowDialog.getLatestDialog();
        idleUntil(() -> !loading.isShowing());
        assertNull(ShadowToast.getLatestToast());
        assertEquals("T币：70", menu.text_tcoin.getText().toString());

        dialog = openConversion();
        // The close button dismisses the dialog without converting.
        dialog.findViewById(R.id.layout_close).performClick();
        assertFalse(dialog.isShowing());
    }

    private String nextStarted() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rechargeAndSettingsOpenTheirScreens() {
        menu.layout_recharge.performClick();
        assertEquals(RechargeActivity.class.getName(), nextStarted());
        menu.layout_setting.performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted());
    }

    @Test
    public void shareOffersTheRefreshedTexts() {
        awaitRefresh();
        menu.layout_share.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("一起来玩\n签到领T币\nhttps://example.com/share?c=official&v=1.0", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void customerServiceOpensQQChat() {
        menu.layout_kf.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=" + Config.kf_qq, chat.getDataString());

        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents that
        // nothing resolves, which drives the toast branch of AppTools.startQQChat.
        shadowOf(activity.getApplication()).checkActivities(true);
        menu.layout_kf.performClick();
        assertEquals("未安装QQ，无法联系客服", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cleanCacheSaysDone() {
        menu.layout_clean.performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
    }

    private void swipe(float fromX, float toX) {
        // A down and a move at height 10 on the menu's root, moving left by fromX−toX pixels, with
        // no up event.
        menu.layout_main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        menu.layout_main.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 10, 0));
        settle();
    }

    /** Runs the drawer's animation frames, which the host draws nowhere. */
    private void settle() {
        // Thirty frames of 50 ms give 1.5 s of looper time, and computeScroll is called by hand
        // each frame to advance the drawer's scroller.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    @Test
    public void backAndLeftSwipeCloseTheMenu() {
        menu.btn_back_layout.performClick();
        // Closing animates, so the frames must run before the check.
        settle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        drawer.openDrawer(Gravity.START, false);
        // A 25-pixel leftward move leaves the menu open while a 30-pixel move closes it, so the
        // close distance lies between the two.
        swipe(200, 175);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        swipe(200, 170);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }
}
