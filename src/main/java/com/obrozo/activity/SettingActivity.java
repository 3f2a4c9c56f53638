package com.obrozo.activity;

import android.support.v4.app.FragmentActivity;

/** A screen of the app that this part doesn't hold: it opens with its title. */
public class SettingActivity extends FragmentActivity {
}
