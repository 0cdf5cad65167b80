/*
 * Settings screen for a lamp, with a switch for intelligent mode and an entry that opens timed
 * tasks. It receives the DeviceDetailVo from the lamp screen and builds the items list from it in
 * initData. initView then hands that same list to a SelectionAdapter. Turning the switch posts the
 * new state to the lamp switch endpoint. Tapping the timed-task row opens
 * LightingTimedTaskActivity with a DeviceVo built from the detail's device number.
 */
package com.talleto.iot.camera.device.sound.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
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
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：灯光設置
 */
public class LightingSettingActivity extends BaseActivity {
    private final String TAG = "LightingSettingActivity";

    /**
     * Must be present in the intent, since initData reads its device number and smart mode at
     * once.
     */
    private DeviceDetailVo deviceDetailVo;

    /**
     * Ids that link adapter rows back to actions in the item click and switch handlers.
     */
    private final int TAG_INTELLIGENT_MODE = 1;//智能模式
    private final int TAG_TIMED_TASK = 2;//定时任务

    private RecyclerView recyclerView;

    private SelectionAdapter selectionAdapter;

    /**
     * Handed by reference to SelectionAdapter; updateData fills it during initData, before the
     * adapter is created.
     */
    private List<SelectionTemplate> items = new ArrayList<>();

    private LayoutInflater inflater;

    /**
     * Mirrors the switch: it is true when the detail's smart mode is 0, and each toggle updates it
     * before it is sent.
     */
    private boolean intelligentMode = false;

    private DeviceVo deviceVo;

    public static void start(Context context, DeviceDetailVo deviceDetailVo) {
        Intent intent = new Intent(context, LightingSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lighting_setting);
        initData();
        initView();
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        // Only the device number is copied, and it is all that the timed-task screen receives
        // about the device.
        deviceVo = new DeviceVo();
        deviceVo.setDeviceNo(deviceDetailVo.getDeviceNo());
        // Runs before initView, so the rows already exist when the adapter is built.
        updateData();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_lighten_setting);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        selectionAdapter = new SelectionAdapter(this, items, onSwitchChangeListener);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView = (RecyclerView) findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A plain tap on the intelligent-mode row does nothing; onSwitchChangeListener handles
            // its switch.
            SelectionTemplate selectionTemplate = items.get(position);
            switch (selectionTemplate.getId()) {
                case TAG_INTELLIGENT_MODE:
                    break;
                case TAG_TIMED_TASK:
                    toLightingTimedTaskActivity();
                    break;
            }
        }
    };

    private void toLightingTimedTaskActivity() {
        LightingTimedTaskActivity.start(this, deviceVo);
    }

    private SelectionAdapter.SwitchChangeListener onSwitchChangeListener = new SelectionAdapter.SwitchChangeListener() {
        @Override
        public void onSwitchChange(SelectionTemplate selectionTemplate, boolean isChecked) {
            switch (selectionTemplate.getId()) {
                case TAG_INTELLIGENT_MODE:
                    intelligentMode = isChecked;
                    control(intelligentMode);
                    break;
            }
        }
    };

    private void updateData() {
        // A smart mode of 0 means on, the same encoding that control sends back.
        intelligentMode = deviceDetailVo.getSmartMode() == 0;
        items.clear();
        items.add(new SelectionTemplate(TAG_INTELLIGENT_MODE, getString(R.string.str_intelligent_mode), intelligentMode));
        // A separator row sits between the two entries, so a row's position differs from its id
        // and handlers must match on getId.
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(TAG_TIMED_TASK, getString(R.string.str_timed_task), "", true));
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.iv_right:
                    finish();
                    break;
            }
        }
    };

    /**
     * Sends status 0 for on and 1 for off, so turning the switch on posts status 0. The progress
     * dialog opens before the login-mode check, so that early exit has to dismiss it. A non-200
     * code or a transport error shows a toast.
     */
    private void control(boolean models) {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceVo.getDeviceNo());
        requestDataBase.put("status", models ? 0 : 1);
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(this)){
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://api.service.example/api/lamp/switch", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object object) {
                DialogMaker.dismissProgressDialog();
                if (object == null)
                    return;
                BaseVo baseVo = (BaseVo) object;
                if (200 != baseVo.getCode()) {
                    ToastUtil.showToast(LightingSettingActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(LightingSettingActivity.this, R.string.str_submit_failure);
            }
        });
    }
}
