/*
 * Runs the app's side menu panel. It binds the menu views and wires clicks to recharge, settings,
 * share, customer-service chat, daily sign-in and a coin-to-diamond conversion dialog, and a left
 * swipe closes the menu. User data comes from three background POST tasks. RefreshInfoTask fetches
 * the profile, stores it in AppData and Config, and repaints the panel through showUserInfo.
 * SignTask and DhTzTask post sign-in and conversion requests; a successful sign-in chains into a
 * refresh, and a successful conversion repaints the balances directly. onResume starts a refresh
 * whenever the user is logged in, and the tasks share the loading-dialog field and the static
 * Config balances that the conversion dialog reads.
 */
package com.obrozo.fragement;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.tu.loadingdialog.LoadingDailog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.obrozo.activity.MainActivity;
import com.obrozo.activity.RechargeActivity;
import com.obrozo.activity.SettingActivity;
import com.obrozo.bean.DhBean;
import com.obrozo.bean.UserInfoBean;
import com.obrozo.config.AppData;
import com.obrozo.config.AppTools;
import com.obrozo.config.Config;
import com.obrozo.config.Tools;
import com.obrozo.djry.R;
import com.obrozo.net.PostUtils;

import org.json.JSONObject;

public class MineMenuFragement extends Fragment {
    private View view;
    @BindView(R.id.icon_user_head)
    ImageView icon_user_head;
    @BindView(R.id.name)
    TextView text_name;
    @BindView(R.id.layout_share)
    RelativeLayout layout_share;
    @BindView(R.id.layout_kf)
    RelativeLayout layout_kf;
    @BindView(R.id.layout_clean)
    RelativeLayout layout_clean;
    @BindView(R.id.text_version)
    TextView text_version;
    @BindView(R.id.layout_recharge)
    RelativeLayout layout_recharge;
    @BindView(R.id.layout_user_recharge)
    RelativeLayout layout_user_recharge;
    @BindView(R.id.layout_main)
    LinearLayout layout_main;
    @BindView(R.id.btn_back_layout)
    LinearLayout btn_back_layout;
    @BindView(R.id.id_drawer_layout)
    LinearLayout id_drawer_layout;
    @BindView(R.id.layout_setting)
    LinearLayout layout_setting;
    @BindView(R.id.layout_qd)
    RelativeLayout layout_qd;
    @BindView(R.id.layout_dh)
    LinearLayout layout_dh;
    @BindView(R.id.text_kf)
    TextView text_kf;
    @BindView(R.id.text_tz)
    TextView text_tz;
    @BindView(R.id.text_tcoin)
    TextView text_tcoin;
    @BindView(R.id.progressbar)
    CircularProgressBar circularProgressBar;
    @BindView(R.id.text_level)
    TextView text_level;

    private Dialog dhDialog;
    private EditText edit_money;
    /**
     * Assigned in the constructor, so it points at the most recently constructed instance of this
     * fragment.
     */
    public static MineMenuFragement mineMenuFragement;
    private String shareUrl,shareTitle,shareDesc;
    LoadingDailog dialog;
    /**
     * Coin balance as text from the last successful profile refresh. The conversion dialog's
     * checkbox copies it into the input. It stays null until a refresh succeeds, and a null text
     * clears the field.
     */
    private String tCoin;


    /**
     * Publishes this instance through the static field as soon as it is created, before any view
     * exists.
     */
    public MineMenuFragement() {
        mineMenuFragement=this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in a field. When the fragment's view is recreated, the same
        // view is returned, and binding, listeners and ring styling are not applied again.
        // onDestroyView detaches the cached view from its old parent so it can be attached again
        // here.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_navigationview, container, false);
            Log.e("点击事件", "点击事件");
            ButterKnife.bind(this, view);
            setListener();
            initView();
        }
        return view;

    }

    /**
     * Only styles the progress ring. The actual progress value is set later, with animation, in
     * showUserInfo.
     */
    private void initView() {
        circularProgressBar.setColor(getResources().getColor(R.color.select_text_color));
        circularProgressBar.setBackgroundColor(getResources().getColor(R.color.un_color));
        circularProgressBar.setProgressBarWidth(30);
        circularProgressBar.setBackgroundProgressBarWidth(30);
    }

    private void setListener() {

        layout_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), RechargeActivity.class);
                getContext().startActivity(intent);

            }
        });

        layout_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "清除成功", Toast.LENGTH_LONG).show();
            }
        });

        layout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.initShareView();
            }
        });
        // A leftward swipe of more than 25px closes the menu
        layout_main.setOnTouchListener(new View.OnTouchListener() {
            // These fields live in the listener object, so they persist across gestures. Each
            // ACTION_DOWN resets startX and isSlide for the new gesture.
            float startX = 0;
            float endX ;
            boolean isSlide=false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX=event.getX();
                        isSlide=false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        endX = event.getX();
                        // Only the first MOVE after a DOWN decides the swipe. For example, down at
                        // x=200 and first move at x=170 gives 30 > 25, so the menu hides. A first
                        // move at x=180 gives 20, so nothing happens, and later moves in that
                        // gesture are ignored because isSlide is already true.
                        if (!isSlide) {
                            if (startX - endX > 25) {
                                MainActivity.hideMenu();
                                Log.e("MotionEvent", "向左");
                            } else {
                                Log.e("MotionEvent", "向右");
                            }
                            isSlide=true;
                        }
                        break;

                }
                // Returning true for every event, DOWN included, claims the gesture, so the
                // following MOVE events keep being delivered to this listener.
                return  true;
            }
        });
        btn_back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.hideMenu();
            }
        });
        layout_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), SettingActivity.class);
                getContext().startActivity(intent);
            }
        });

        layout_qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The signed-in flag is checked locally first, and no request is sent when it is
                // already set. RefreshInfoTask passes the server's signed-in flag into
                // AppData.setUserInfo.
                if (AppData.getSignin()) {
                    Toast.makeText(getContext(),"今日已签到",Toast.LENGTH_LONG).show();
                }else {
                    sign();
                }
            }
        });

        layout_dh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDhDialog(getContext());
            }
        });

        layout_kf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppTools.startQQChat(getContext(), Config.kf_qq);
            }
        });
    }

    /**
     * Message 1 forces the soft keyboard open. It is handled on the looper this handler was
     * created on. Posting it from showDhDialog runs it only after the dialog is shown and the
     * input has focus.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Log.e("BOND", "onRefresh");
                // The context is looked up when the message is handled, not when it is posted, so
                // the fragment must still be attached at that point.
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);


            }
        }
    };

    /**
     * Builds a new dialog on every call and overwrites dhDialog and edit_money, so the listeners
     * below always act on the latest dialog. The entered amount is validated and handed to dhTz,
     * which posts the conversion.
     */
    public void showDhDialog(Context context) {
        dhDialog = new Dialog(context, R.style.myDialog);
        dhDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dh_dialog, null);
        edit_money = view.findViewById(R.id.edit_money);
        LinearLayout closeLayout = view.findViewById(R.id.layout_close);
        LinearLayout sureLayout = view.findViewById(R.id.layout_sure);
        TextView tipView = view.findViewById(R.id.text_dh_tip);
        LinearLayout allLayout = view.findViewById(R.id.layout_all);
        TextView tbyeView = view.findViewById(R.id.text_tbye);
        TextView tzyeView = view.findViewById(R.id.text_tzye);
        CheckBox check_tz = view.findViewById(R.id.check_tz);
        // Both balances are strings from Config. RefreshInfoTask and DhTzTask write them, so they
        // show the values from the last successful response.
        tbyeView.setText("T币余额：" + Config.tb_info);
        tzyeView.setText("T钻余额：" + Config.tz_info);
        dhDialog.setContentView(view);
        // Taps outside do not close the dialog. The close button, or a submit whose number parses,
        // dismisses it.
        dhDialog.setCanceledOnTouchOutside(false);
        dhDialog.show();
        edit_money.setFocusable(true);
        edit_money.setFocusableInTouchMode(true);
        edit_money.requestFocus();
        // The keyboard message is queued after show() and requestFocus(), so the handler runs once
        // the focused input is on screen.
        handler.sendEmptyMessage(1);
        tipView.setText("（1T币=" + Config.tCoinConvertRatio+"T钻）");
        // Tapping anywhere on the row flips the checkbox. Each flip fires the change listener
        // registered below.
        allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 if (check_tz.isChecked()){
                     check_tz.setChecked(false);
                 }else {
                     check_tz.setChecked(true);
                 }

            }
        });

        check_tz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e("选择器点击", "选择器点击"+isChecked);
                // Only checking fills the input with the stored coin balance. Unchecking leaves
                // whatever text is there.
                if (isChecked){
                    edit_money.setText(tCoin);
                }
            }
        });

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dhDialog.dismiss();
            }
        });

        sureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: blank input is rejected first, then any text starting
                // with "0". For example, "05" and "0" are both rejected, while "12" goes on to
                // parsing and is sent as 12.
                if (Tools.isEmpty(edit_money.getText().toString().trim())){
                    Toast.makeText(getContext(),"输入的T币不能空",Toast.LENGTH_LONG).show();
                }else if (edit_money.getText().toString().trim().startsWith("0")){
                    Toast.makeText(getContext(),"您输入的T币不符合规范",Toast.LENGTH_LONG).show();
                }else {
                    Log.e("获取当前的T钻","获取当前的T钻"+edit_money.getText().toString());
                    try {
                        // Integer.valueOf throws NumberFormatException for non-digit text and for
                        // values beyond int range, such as "99999999999". The early return keeps
                        // the dialog open with the input intact so it can be corrected. dismiss is
                        // reached only after dhTz returns.
                        dhTz(Integer.valueOf(edit_money.getText().toString().trim()));
                    } catch (NumberFormatException e) {
                        Toast.makeText(getContext(),"您输入的T币不符合规范",Toast.LENGTH_LONG).show();
                        return;
                    }
                    dhDialog.dismiss();
                }

            }
        });
    }

    /**
     * Posts the sign-in request with the shared basicInfo body. If building the JSON throws, the
     * stack trace is printed and no task starts.
     */
    public void sign() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("basicInfo", AppTools.getbasicInfo(getContext()));
            new SignTask("/Api/UserSignIn", jsonObject.toString()).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each task hands its own response to onPostExecute, which is null when the request failed. The
     * loading dialog is the shared field dialog.
     */
    private class SignTask extends AsyncTask {
        private String opts;
        private String infos;
        private boolean load;
        private String msg;

        private SignTask(String opts, String infos) {
            this.opts = opts;
            this.infos = infos;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(getContext())
                    .setMessage("加载中...")
                    .setCancelable(false)
                    .setCancelOutside(false);
            dialog = loadBuilder.create();
            dialog.show();
        }

        @Override
        protected String doInBackground(Object[] params) {
            // value stays null when the request throws, and that null is what onPostExecute
            // receives.
            String value = null;
            try {
                PostUtils postUtils = new PostUtils();
                value = postUtils.gettask(getContext(), opts, infos);
                Log.e("获取赛程数据", "获取赛程数据" + value);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("异常", "异常" + e.getMessage());
            }
            return value;
        }


        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String value = (String) o;
            try {
                // The loading dialog is dismissed before any parsing, so it closes even on a bad
                // response. A null or malformed body throws at the JSONObject construction and
                // falls into the catch, which dismisses again.
                dialog.dismiss();
                Log.e("获取签到数据", "获取签到数据" + new JSONObject(value).getString("msg"));
                // Code 0 means success. The panel is then refetched through refreshUserInfo rather
                // than updated from this response. Any other code shows the server's msg text.
                if (new JSONObject(value).getInt("code") == 0){
                    refreshUserInfo();
                }else {
                    Toast.makeText(getContext(), new JSONObject(value).getString("msg"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                dialog.dismiss();
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        if (AppTools.isLogin()) {
            text_name.setText(AppData.getNames());
            text_version.setText(AppTools.getVersion(getContext()));
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.icon_logo)
                    .fallback(R.drawable.icon_logo)
                    .error(R.drawable.icon_logo);
            Glide.with(getContext()).load(AppData.getHeadImgUrl()).apply(options).into(icon_user_head);
            refreshUserInfo();
        }
    }


    /**
     * Sends the entered coin amount as ttCoin together with basicInfo. JSON errors are printed and
     * swallowed, so the caller cannot tell whether a task started.
     */
    public void dhTz(int ttCoin) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("basicInfo", AppTools.getbasicInfo(getContext()));
            jsonObject.put("ttCoin", ttCoin);
            new DhTzTask("/Api/UserConvert", jsonObject.toString()).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onResume and after a successful sign-in. It has no loading dialog, so the
     * refresh runs silently.
     */
    public void refreshUserInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("basicInfo", AppTools.getbasicInfo(getContext()));
            new RefreshInfoTask("/Api/GetUserData", jsonObject.toString()).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request flow as SignTask, but a successful conversion updates the balances directly
     * from the response instead of refetching the profile.
     */
    private class DhTzTask extends AsyncTask {
        private String opts;
        private String infos;
        private boolean load;
        private String msg;

        private DhTzTask(String opts, String infos) {
            this.opts = opts;
            this.infos = infos;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(getContext())
                    .setMessage("加载中...")
                    .setCancelable(false)
                    .setCancelOutside(false);
            // Overwrites the shared dialog field, so onPostExecute dismisses whichever loading
            // dialog was stored most recently.
            dialog = loadBuilder.create();
            dialog.show();

        }

        @Override
        protected String doInBackground(Object[] params) {
            String value = null;
            try {
                PostUtils postUtils = new PostUtils();
                value = postUtils.gettask(getContext(), opts, infos);
                Log.e("获取赛程数据", "获取赛程数据" + value);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("异常", "异常" + e.getMessage());
            }
            return value;
        }


        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String value = (String) o;
            try {
                dialog.dismiss();
                Log.e("获取签到数据", "获取签到数据" + new JSONObject(value).getString("msg"));
                if (new JSONObject(value).getInt("code") == 0) {
                    // The whole response is parsed into DhBean. The new diamond and coin values
                    // are stored in Config as strings, so the next conversion dialog shows them,
                    // and they are written into the panel labels.
                    DhBean beans = new Gson().fromJson(value, DhBean.class);
                    Config.tz_info = String.valueOf(beans.getData().getTtDiamond());
                    Config.tb_info = String.valueOf(beans.getData().getTtCoin());
                    text_tcoin.setText("T币："+beans.getData().getTtCoin());
                    text_tz.setText("T钻："+beans.getData().getTtDiamond());
                    Toast.makeText(getContext(), beans.getMsg(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), new JSONObject(value).getString("msg"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                dialog.dismiss();
            }
        }

    }


    private class RefreshInfoTask extends AsyncTask {
        private String opts;
        private String infos;
        private boolean load;
        private String msg;

        private RefreshInfoTask(String opts, String infos) {
            this.opts = opts;
            this.infos = infos;
        }


        /**
         * No loading dialog is shown here, unlike the other two tasks.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object[] params) {
            String value = null;
            try {
                PostUtils postUtils = new PostUtils();
                value = postUtils.gettask(getContext(), opts, infos);
                Log.e("获取用户信息111", "获取用户信息111" + value);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("异常", "异常" + e.getMessage());
            }
            return value;
        }


        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // A null value from a failed request throws at the first JSONObject construction and
            // is only printed, so the panel keeps its previous contents.
            String value = (String) o;
            try {
                Log.e("获取签到数据", "获取签到数据" + new JSONObject(value).getString("msg"));
                    if (new JSONObject(value).getInt("code") == 0) {
                        // The data member is extracted as a JSON string and parsed on its own into
                        // UserInfoBean.
                        String data = new JSONObject(value).getString("data");
                        UserInfoBean userInfoBean = new Gson().fromJson(data, UserInfoBean.class);
                        tCoin=String.valueOf(userInfoBean.getTtCoin());
                        Config.tb_info=String.valueOf(userInfoBean.getTtCoin());
                        Config.tz_info=String.valueOf(userInfoBean.getTtDiamond());
                        shareUrl=userInfoBean.getSharePage();
                        // The share link gets channel and version query parameters appended. For
                        // example, channel x and version y give the sharePage value followed by
                        // ?c=x&v=y.
                        Config.shareUrl=shareUrl+"?c="+Config.channel+"&v="+AppTools.getVersion(getContext());
                        Log.e("获取用户分享的链接", "获取用户分享的链接"+shareUrl);
                        Config.shareTitle=userInfoBean.getShareTitle();
                        Config.shareDesc=userInfoBean.getShareDescription();
                        // showUserInfo below reads name, level, exp and next exp back from AppData,
                        // not from the bean, so this store must run before it.
                        AppData.setUserInfo(String.valueOf(userInfoBean.getId()),userInfoBean.getName(), userInfoBean.getNickName(), userInfoBean.getMobile(), userInfoBean.getHeadImg(), 0, userInfoBean.getLevel(),userInfoBean.isSignIn(),userInfoBean.getNextLevel(),userInfoBean.getExp(),0,userInfoBean.getNextExp());
                        showUserInfo(userInfoBean);
                    } else {
                        Toast.makeText(getContext(), new JSONObject(value).getString("msg"), Toast.LENGTH_LONG).show();
                    }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Repaints the panel after a refresh. Balances come from the bean, while name, level,
     * experience and avatar are read back from AppData.
     */
    private void showUserInfo(UserInfoBean bean) {
        // When forecastSwitch is 0, the recharge and share entries are hidden.
        // layout_user_recharge becomes INVISIBLE and keeps its space; the other two become GONE
        // and collapse. Any other value shows all three.
        if (Config.forecastSwitch==0){
            layout_user_recharge.setVisibility(View.INVISIBLE);
            layout_recharge.setVisibility(View.GONE);
            layout_share.setVisibility(View.GONE);

        }else {
            layout_user_recharge.setVisibility(View.VISIBLE);
            layout_recharge.setVisibility(View.VISIBLE);
            layout_share.setVisibility(View.VISIBLE);
        }
        Log.e("获取当前的进度", "获取当前的进度"+bean);
        text_kf.setText(Config.kf_qq);
        text_name.setText(AppData.getNames());
        text_tcoin.setText("T币："+bean.getTtCoin());
        text_tz.setText("T钻："+bean.getTtDiamond().toString());
        text_version.setText(AppTools.getVersion(getContext()));
        // The ring's percentage is exp divided by nextExp, times 100. For example, exp 30 and
        // nextExp 120 give 0.25 × 100 = 25, animated over 2500 ms.
        float sweep=(Float.valueOf(AppData.getExp())/Float.valueOf(AppData.getNextExp()))*100;
        circularProgressBar.setProgressWithAnimation(sweep, 2500);
        text_level.setText(String.valueOf(AppData.getLevel()));
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.icon_logo)
                .fallback(R.drawable.icon_logo)
                .error(R.drawable.icon_logo);
        Glide.with(getContext()).load(AppData.getHeadImgUrl()).apply(options).into(icon_user_head);
    }

    /**
     * The cached view is removed from its parent here so that onCreateView can return it again and
     * it can be attached to a new container.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }


}
