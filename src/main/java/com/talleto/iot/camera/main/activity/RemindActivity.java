/*
 * Lets the user turn message reminders on or off with one switch. initView sets the switch from
 * the stored account's notice flag, where 1 means on. initData then attaches the change listener.
 * Each toggle calls submit, which posts notice 1 or 0 to the user-update endpoint. On a 200 reply
 * the returned user data is saved through DataUtil.
 */
package com.talleto.iot.camera.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.login.model.UserVo;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;

/**
 * 消息提醒界面
 */
public class RemindActivity extends BaseActivity {

    /**
     * Its checked state mirrors the account's notice flag: checked for 1, unchecked for any other
     * value.
     */
    private Switch swRemoveAlarmAllWeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);
        initView();
    }

    @Override
    public void initView() {

        TextView wMTitle = findView(R.id.tv_title);
        wMTitle.setText(R.string.str_any_message_setting);

        TextView wMBack = findView(R.id.tv_left);
        wMBack.setOnClickListener(onClickListener);

        swRemoveAlarmAllWeight = findViewById(R.id.sw_remove_alarm_all_weight);
        // getAccountInfo must return an account here, or this line throws; any notice value other
        // than 1, including 0, leaves the switch off.
        if (AccountUtil.getInstance().getAccountInfo(this).getNotice() == 1) {
            swRemoveAlarmAllWeight.setChecked(true);
        } else {
            swRemoveAlarmAllWeight.setChecked(false);
        }
        // initData runs after setChecked, so setting the initial state above does not fire the
        // listener and sends no request.
        initData();
    }

    @Override
    public void initData() {
        swRemoveAlarmAllWeight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every change, including one that only restores the previous state, sends a new
                // request; neither callback moves the switch back, whatever the result.
                if (isChecked) {
                    RequestDataBase dataBase = new RequestDataBase(RemindActivity.this);
                    dataBase.put("notice", 1);
                    submit(dataBase);
                } else {
                    RequestDataBase dataBase = new RequestDataBase(RemindActivity.this);
                    dataBase.put("notice", 0);
                    submit(dataBase);
                }
            }
        });
    }

    /**
     * 提交更改
     *
     * @param dataBase 请求参数，包含消息提醒开关状态
     */
    private void submit(RequestDataBase dataBase) {
        // The dialog is shown before the login-mode check, so the early return dismisses it
        // itself; in that mode the switch changes on screen but nothing is sent.
        DialogMaker.showProgressDialog(RemindActivity.this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo<UserVo>>() {
        }.getType();
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-api.example/api/user/update", dataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object data) {
                DialogMaker.dismissProgressDialog();
                BaseVo<UserVo> baseVo = (BaseVo<UserVo>) data;
                // Only code 200 saves the returned UserVo and reports success; other codes show
                // the server message and leave the stored user data as it was.
                if (200 == baseVo.getCode()) {
                    UserVo userVo = baseVo.getResult();
                    DataUtil.getInstance().saveUserData(RemindActivity.this, userVo);
                    ToastUtil.showToast(RemindActivity.this, R.string.str_modify_success);
                } else {
                    ToastUtil.showToast(RemindActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                // A failed request shows a generic failure toast and leaves the switch in its new
                // position.
                ToastUtil.showToast(RemindActivity.this, R.string.str_submit_failure);
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, RemindActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an instance already in the task is brought forward and
        // reused, and the activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
