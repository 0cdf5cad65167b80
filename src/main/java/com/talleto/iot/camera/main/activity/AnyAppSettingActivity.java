/*
 * Builds the settings menu and routes each row tap. Help opens a FAQ page in a web view chosen by
 * language; feedback, message reminders and about open their own screens; exit asks for
 * confirmation before logging out. Logout goes through submit, which logs out locally when
 * DataUtil.getLoginMode is true and otherwise first posts a logout request to the server. logout
 * then clears the account through AccountUtil and launches MainActivity with an EXTRA_APP_QUIT
 * flag.
 */
package com.talleto.iot.camera.main.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.cloudcamera.activity.PaypalWebviewActvity;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AnyAppSettingActivity extends BaseActivity {

    private SelectionAdapter selectionAdapter;
    private RecyclerView recyclerView;

    /**
     * Row ids put into SelectionTemplate entries and switched on in onItemClick.
     */
    private final int ANY_HELP = 1;
    private final int ANY_FEEDBACk = 2;
    private final int ANY_ABOUT = 3;
    private final int ANY_UPDATE = 4;
    private final int ANY_EXIT = 5;
    private final int ANY_REMIND = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_any_app_setting);
        initView();
    }

    @Override
    public void initView() {
        // Fills items before the adapter is created, so the adapter is built over the finished
        // list.
        initData();
        TextView tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText(R.string.str_setting);

        ((TextView) findView(R.id.tv_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow acts like the system back key.
                onBackPressed();
            }
        });
        selectionAdapter = new SelectionAdapter(this, items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView = (RecyclerView) findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
    }

    /**
     * Rows shown by the adapter. onItemClick indexes this list by adapter position, so the two
     * must stay in the same order.
     */
    private List<SelectionTemplate> items = new ArrayList<>();

    @Override
    public void initData() {
        // Six entries: help, feedback, message setting, about, a separator, exit. Clearing first
        // keeps a repeat call from doubling them.
        items.clear();
        SelectionTemplate serverProtocol = new SelectionTemplate(ANY_HELP, getString(R.string.help_context) , "", true);
        items.add(serverProtocol);
        SelectionTemplate feedback = new SelectionTemplate(ANY_FEEDBACk, getString(R.string.str_any_feedback), "", true);
        items.add(feedback);
        items.add(new SelectionTemplate(ANY_REMIND, getString(R.string.str_any_message_setting), "", true));
        SelectionTemplate privacyPolicy = new SelectionTemplate(ANY_ABOUT, getString(R.string.str_about), "", true);
        items.add(privacyPolicy);
        SelectionTemplate seprator = SelectionTemplate.makeSeperator();
        items.add(seprator);

        SelectionTemplate exit = new SelectionTemplate(ANY_EXIT, getString(R.string.str_any_exit), "", true);
        items.add(exit);
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The separator's position also reaches this switch; an id with no matching case falls
            // out without doing anything.
            SelectionTemplate selectionTemplate = items.get(position);
            int id2 = selectionTemplate.getId();
            switch (id2) {
                case ANY_EXIT:
                    exit();
                    break;
                case ANY_ABOUT:
                    AboutActivity.start(AnyAppSettingActivity.this);
                    break;
                case ANY_REMIND:
                    RemindActivity.start(AnyAppSettingActivity.this);
                    break;
                case ANY_FEEDBACk:
                    FeedbackActivity.start(AnyAppSettingActivity.this);
                    break;
                case ANY_HELP:
                    // Takes the language of the first locale on API 24 and above, or of the legacy
                    // locale field below that. Example: ja-JP gives ja and the Japanese page; any
                    // language other than zh or ja gets the English page.
                    String languageApi = "";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        languageApi = getResources().getConfiguration().getLocales().get(0).getLanguage();
                    } else {
                        languageApi = getResources().getConfiguration().locale.getLanguage();
                    }

                    if ("zh".equals(languageApi)) {
                        PaypalWebviewActvity.start(AnyAppSettingActivity.this,
                                "https://help.vendor.example/html/faq/zh.html",
                                getString(R.string.help_context));
                    } else if ("ja".equals(languageApi)) {
                        PaypalWebviewActvity.start(AnyAppSettingActivity.this,
                                "https://help.vendor.example/html/faq/ja.html",
                                getString(R.string.help_context));
                    } else {
                        PaypalWebviewActvity.start(AnyAppSettingActivity.this,
                                "https://help.vendor.example/html/faq/en.html",
                                getString(R.string.help_context));
                    }
                    break;
            }
        }
    };

    public static void start(Context context) {
        Intent starter = new Intent(context, AnyAppSettingActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }

    //退出
    private void exit() {

        new AlertDialog.Builder(this).setTitle(R.string.str_tip)
                .setMessage(R.string.str_confirm_exit_tips)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submit();
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    private void submit() {
        // The progress dialog opens before the mode check, so every path below must dismiss it.
        DialogMaker.showProgressDialog(AnyAppSettingActivity.this, getString(R.string.str_submitting));
        Type responseType = new TypeToken<BaseVo>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        // In this mode no request is sent and the local logout runs at once.
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            AnyAppSettingActivity.logout(AnyAppSettingActivity.this, true);
            return;
        }
        // Posts the logout request, and the response is typed as BaseVo through responseType. Code
        // 200 leads to the local logout. Any other code shows the server's message and leaves the
        // account signed in, and onError shows str_logout_failure.
        HttpUtil.getInstance().post("https://cloud.vendor.example/api/user/logout", requestDataBase, responseType, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object responseInfo) {
                DialogMaker.dismissProgressDialog();

                BaseVo baseVo = (BaseVo) responseInfo;
                if (200 == baseVo.getCode()) {

                    AnyAppSettingActivity.logout(AnyAppSettingActivity.this, true);
                } else {
                    ToastUtil.showToast(AnyAppSettingActivity.this, baseVo.getMessage());

                }
            }

            @Override
            public void onError(String url, Exception error) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(AnyAppSettingActivity.this, R.string.str_logout_failure);

            }
        });

    }

    /**
     * 退出登录并返回主页
     *
     * @param context 上下文
     */
    public static void logout(Context context, boolean appQuit) {
        // Clears the stored account first, then opens MainActivity with EXTRA_APP_QUIT set to
        // appQuit; both callers in this class pass true.
        AccountUtil.getInstance().logout(context);

        Intent intent = new Intent();
        intent.putExtra("EXTRA_APP_QUIT", appQuit);
        start(context, intent);
    }

    /**
     * Opens MainActivity, not this screen, and copies every extra from the given intent; a null
     * intent starts it with no extras. Unlike the other start, this one adds no launch flags.
     */
    public static void start(Context context, Intent intent) {
        Intent starter = new Intent(context, MainActivity.class);
        if (null != intent) {
            starter.putExtras(intent);
        }
        context.startActivity(starter);
    }
}
