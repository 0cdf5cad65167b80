/*
 * Shows device settings for the DeviceVo passed in the intent: a password field and a status row
 * whose title reconnects to the device. Reconnecting starts a P2P client with the typed password;
 * if the connection succeeds, the password is cached for the device's serial number and the screen
 * closes. A second flow uses the shared operation field. An item click records upgrade or factory
 * reset, then authCheck asks for the admin password, checkAdmin verifies it with the server, and
 * submit posts to the endpoint that getSubmitUrl picks for that operation. Each server call is
 * skipped when getLoginMode returns true.
 */
package com.talleto.iot.camera.device.sound.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.HandlerUtil;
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
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.p2p.listener.ClientP2pListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SoundInfoActivity extends BaseActivity {
    private static final String TAG = "SoundInfoActivity";

    private final int TIMEOUT_RESTORE_FACTORY_SETTING = 10 * 1000;
    private static final int MSG_RESTORE_FACTORY_SETTING = 1;

    private DeviceVo deviceVo;
    private RecyclerView recyclerView;

    /**
     * Row ids stored in each SelectionTemplate; onItemClickListener switches on them to decide
     * what a tap does.
     */
    private final static int TAG_UID = 1;
    private final static int TAG_NAME = 2;
    private final static int TAG_PWD = 3;
    private final static int TAG_STATUS = 4;
    private final static int TAG_UPGRADE = 5;
    private final static int TAG_FACTORY_SETTING = 6;

    private SelectionAdapter selectionAdapter;
    private List<SelectionTemplate> items = new ArrayList<>();

    private LayoutInflater inflater;

    private EditText etPwd;
    /**
     * Set before authCheck runs; it chooses the dialog title and, through getSubmitUrl, the
     * endpoint submit posts to.
     */
    private int operation;
    private MyHandler handlerUtil = new MyHandler(this);

    public static void start(Context context, DeviceVo deviceVo) {
        Intent intent = new Intent(context, SoundInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceVo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_sound_setting);
        initData();
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_device_info);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);

        selectionAdapter = new SelectionAdapter(this, items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView = (RecyclerView) findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
    }

    @Override
    public void initData() {
        inflater = LayoutInflater.from(this);
        deviceVo = (DeviceVo) getIntent().getSerializableExtra("EXTRA_DATA");
        // Runs before initView, so the adapter created there already receives the filled list.
        updateData();
    }

    /**
     * Rebuilds the list in a fixed order: a line, the password row, a separator, the status row
     * and a closing line. Clearing the list first keeps repeated calls from duplicating rows.
     */
    private void updateData() {
        items.clear();
        items.add(SelectionTemplate.addLine());

        View pwdView = inflater.inflate(R.layout.sound_info_item_pwd, null);
        // initPwd stores the row's EditText in etPwd, which connect and the P2P callback read
        // later, so connect works only after this has run.
        initPwd(pwdView);
        items.add(new SelectionTemplate(TAG_PWD, pwdView));
        items.add(SelectionTemplate.makeSeperator());

        View statusView = inflater.inflate(R.layout.sound_info_item_status, null);
        initStatus(statusView);
        items.add(new SelectionTemplate(TAG_STATUS, statusView));
        items.add(SelectionTemplate.addLine());
    }

    private void initStatus(View view) {
        TextView titleView = view.findViewById(R.id.tv_title);
        titleView.setText(R.string.str_reconnect);
        // A tap goes to the shared listener, which maps the tv_title id to connect.
        titleView.setOnClickListener(onClickListener);

        TextView statusView = view.findViewById(R.id.tv_status);
        // An online value of 0 is shown as online, and any other value as offline.
        if (deviceVo.getOnline() == 0) {
            statusView.setText(R.string.str_online);
        } else {
            statusView.setText(R.string.str_offline);
        }
    }

    private void initPwd(View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.str_pwd);
        etPwd = view.findViewById(R.id.et_detail);
    }

    private void connect() {
        DialogMaker.showProgressDialog(SoundInfoActivity.this, getString(R.string.str_connecting));
        String pwd = etPwd.getText().toString();
        // The result comes back asynchronously through p2pListener, which also closes the progress
        // dialog.
        P2PUtil.startP2PClient(deviceVo.getSn(), pwd, deviceVo.getDeviceName(), p2pListener);
    }

    ClientP2pListener p2pListener = new ClientP2pListener() {
        @Override
        public void P2pState(String uid, int state) {
            DialogMaker.dismissProgressDialog();
            // A state of 0 or more counts as connected; -1 means a wrong password and any other
            // negative value means a connection failure. The -1 check has to come before the
            // general negative case.
            if (state >= 0) {
                //保存密码
                DataUtil.getInstance().addDeviceCache(SoundInfoActivity.this, deviceVo.getSn(), etPwd.getText().toString());
                finish();
            }
            else if (state == -1) {
                ToastUtil.showToast(SoundInfoActivity.this, R.string.str_pwd_error);
            }
            else if (state < 0) {
                ToastUtil.showToast(SoundInfoActivity.this, R.string.str_device_connect_failure);
            }
        }
    };

    /**
     * Picks the endpoint from operation and falls back to the update endpoint when operation is
     * neither upgrade nor factory reset.
     */
    private String getSubmitUrl(){
        if(operation == TAG_UPGRADE){
            return "https://cloud.example/api/device/upgrades";
        }else if(operation == TAG_FACTORY_SETTING){
            return "https://cloud.example/api/device/reset";
        }
        return "https://cloud.example/api/device/update";
    }

    /**
     * Sends only the device number. The action is taken from the URL, so operation must already be
     * set when this is called.
     */
    private void submit() {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        RequestDataBase requestVo = new RequestDataBase(this);
        requestVo.put("deviceNo", deviceVo.getDeviceNo());
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post(getSubmitUrl(), requestVo, type, new HttpCallback() {
            @Override
            public void onSuccess(String s, Object o) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) o;
                if (200 == baseVo.getCode()) {
                    ToastUtil.showToast(SoundInfoActivity.this, R.string.str_operation_success);
                } else {
                    ToastUtil.showToast(SoundInfoActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String s, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(SoundInfoActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * This EditText is local to the dialog and hides the etPwd field, so the admin password is
     * never mixed with the device password row. An empty entry shows a hint and stops, and the
     * dialog still closes.
     */
    private void authCheck() {
        View view = inflater.inflate(R.layout.sound_info_input, null);
        final EditText etPwd = view.findViewById(R.id.et_pwd);

        new AlertDialog.Builder(this)
                .setTitle(operation == TAG_UPGRADE ? R.string.str_firmware_upgrade : R.string.str_restore_factory_setting)
                .setView(view)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pwd = etPwd.getText().toString();
                        if (TextUtils.isEmpty(pwd)) {
                            ToastUtil.showToast(SoundInfoActivity.this, R.string.str_pwd_hint);
                            return;
                        }
                        checkAdmin(pwd);
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    /**
     * Checks the admin password on the server. Only a code of 200 moves on to submit, which opens
     * its own progress dialog after this one is dismissed.
     */
    private void checkAdmin(String pwd) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        RequestDataBase requestVo = new RequestDataBase(this);
        requestVo.put("deviceNo", deviceVo.getDeviceNo());
        requestVo.put("password", pwd);
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://cloud.example/api/user/check/adminPassword", requestVo, type, new HttpCallback() {
            @Override
            public void onSuccess(String s, Object o) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) o;
                if (200 == baseVo.getCode()) {
                    submit();
                } else {
                    ToastUtil.showToast(SoundInfoActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String s, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(SoundInfoActivity.this, R.string.str_submit_failure);
            }
        });
    }

    private static class MyHandler extends HandlerUtil<SoundInfoActivity> {
        public MyHandler(SoundInfoActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(SoundInfoActivity activity, Message msg) {
            // Messages that arrive after the activity is gone or finishing are dropped.
            if (activity == null || activity.isFinishing()) return;
            switch (msg.what) {
                default:
                    break;
            }
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_title:
                    connect();
                    break;
                default:
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes items directly, separators and lines included, so the list and the
            // adapter must stay in step.
            SelectionTemplate item = items.get(position);
            switch (item.getId()) {
                case TAG_UPGRADE:
                    operation = TAG_UPGRADE;
                    authCheck();
                    break;
                case TAG_FACTORY_SETTING:
                    operation = TAG_FACTORY_SETTING;
                    authCheck();
                    break;
                default:
                    break;
            }
        }
    };
}
