/*
 * Hosts the drawer screen and publishes itself in a static field, so other code can close the menu
 * or open a share chooser without holding a reference. Both static methods use that field and the
 * bound drawer, so onCreate must have run first.
 */
package com.obrozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrozo.config.Config;
import com.obrozo.djry.R;

/**
 * The app's start: a drawer whose start side holds the menu, MineMenuFragement.
 */
public class MainActivity extends FragmentActivity {
    public static MainActivity mainActivity;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before setContentView, so anything created while the layout inflates can
        // already find the instance.
        mainActivity = this;
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
    }

    public static void hideMenu() {
        mainActivity.drawerLayout.closeDrawer(GravityCompat.START);
    }

    /** Offers the share texts of the last refresh through the system's share chooser. */
    public static void initShareView() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, Config.shareTitle);
        // A share field that is still null, as before any refresh, is concatenated as the text
        // null.
        intent.putExtra(Intent.EXTRA_TEXT, Config.shareTitle + "\n" + Config.shareDesc + "\n" + Config.shareUrl);
        mainActivity.startActivity(Intent.createChooser(intent, "分享"));
    }
}
