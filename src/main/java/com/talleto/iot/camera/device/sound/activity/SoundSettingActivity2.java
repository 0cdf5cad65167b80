/*
 * Shows a settings screen for one device, built as a list of rows in a RecyclerView, and sends
 * each change to an HTTP backend. The DeviceDetailVo passed in through the Intent fills the rows:
 * name, id, firmware version, storage use, factory reset, and a volume slider. A tap on a row goes
 * through one item listener that picks an action by the row id. Most actions open a confirmation
 * dialog, then post a request, show a progress dialog until the callback, and report the outcome
 * in a toast. Storage formatting and remote server/language settings also update the shared row
 * list or fields that the dialogs and callbacks read.
 */
package com.talleto.iot.camera.device.sound.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.bean.BuildBean;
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
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.p2p.listener.FormatSdCardListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 音响设置
 */
public class SoundSettingActivity2 extends BaseActivity {
    /**
     * Log tag used by the P2P format callback.
     */
    private static final String TAG = "SoundSettingActivity2";
    /**
     * The extra key "EXTRA_DATA" must match the key initData reads. The value is read back with
     * getSerializableExtra, so the passed object must travel as Serializable. SINGLE_TOP reuses an
     * instance already at the top of the task instead of stacking a second one.
     */
    public static void start(Context context, DeviceDetailVo deviceDetailVo) {
        Intent starter = new Intent(context, SoundSettingActivity2.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra("EXTRA_DATA", deviceDetailVo);
        context.startActivity(starter);
    }

    /**
     * Static, so all instances of this screen share one value. initData overwrites it from each
     * new Intent, and every handler and network callback below reads it without a null check.
     */
    private static DeviceDetailVo deviceDetailVo;
    /**
     * Static cached pool shared by all instances. It runs SetFormatSdCardTask off the main thread.
     */
    private static ExecutorService FULL_TASK_EXECUTOR
                        = Executors.newCachedThreadPool();

    /**
     * onActivityResult rebuilds the rows when a result with one of these two codes comes back as
     * RESULT_OK.
     */
    private final int REQUEST_CODE_RECORD_MODE = 1;         //修改录像模式
    private final int REQUEST_CODE_MOTION_DETECTION = 2;    //修改移动侦测

    /**
     * Row ids that updateData passes to SelectionTemplate. onItemClickListener switches on them,
     * so each id must stay unique among the rows.
     */
    private final int TAG_MODIFY_NAME = 1;
    private final int TAG_DEVICE_UPGRADES = 2;
    private final int TAG_DEVICE_SPACE = 3;
    private final int TAG_DEVICE_RESET = 4;
    private final int TAG_DEVICE_ID = 5;
    private final int TAG_DEVICE_DEL = 6;
    private final int TAG_DEVICE_VOLUME = 7;
    private final int TAG_OTHER_SETTING_TIPS = 8;
    private final int TAG_DEVICE_SET_HOST = 9;

    private RecyclerView recyclerView;
    /**
     * Backing list of the adapter. updateData clears and refills this same object instead of
     * replacing it, so the adapter created in initView keeps seeing the current rows.
     */
    private List<SelectionTemplate> items = new ArrayList<>();
    private SelectionAdapter selectionAdapter;

    private LayoutInflater inflater;
    /**
     * Set to true after a successful upgrade request. Later taps on the upgrade row then show a
     * notice instead of asking again. A new instance starts with it false.
     */
    private boolean isUpdate = false;

    private TextView tvSubmit;
    /**
     * Shared by the back button, which finishes the screen, and the bottom submit button, which
     * asks to unbind the device.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_submit:
                    showDelDialog(TAG_DEVICE_DEL);
                    break;
            }
        }
    };

    /**
     * Looks up the tapped row by its position in items, dividers included, and acts on the row's
     * id. The upgrade, storage and reset rows run the same admin check: if the device has no admin
     * id, or it differs from the logged-in user's id, a toast is shown and nothing else happens.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SelectionTemplate item = items.get(position);
            switch (item.getId()) {
                case TAG_MODIFY_NAME:
                    updateName(position);
                    break;
                case TAG_DEVICE_UPGRADES:
                    if (deviceDetailVo.getAdminId() == null || !deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.srt_not_admin));
                        return;
                    }
                    // isUpdate == 1 means a newer firmware is offered, as also used for the row
                    // text in updateData. Otherwise the user only sees an up-to-date toast.
                    if (deviceDetailVo.getIsUpdate() == 1) {
                        if (isUpdate) {
                            ToastUtil.showToast(SoundSettingActivity2.this,R.string.str_device_update_notice);
                            return;
                        }
                        showDelDialog(TAG_DEVICE_UPGRADES);
                    } else {
                        ToastUtil.showToast(SoundSettingActivity2.this,R.string.str_its_the_latest_version);
                    }

                    break;
                case TAG_DEVICE_SPACE:
                    if (deviceDetailVo.getAdminId() == null || !deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.srt_not_admin));
                        return;
                    }
                    showConfirmDialog();
                    break;
                case TAG_DEVICE_RESET:
                    if (deviceDetailVo.getAdminId() == null || !deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.srt_not_admin));
                        return;
                    }
                    // Reset needs a second confirmation. Only the positive button calls reset();
                    // cancel just closes the dialog.
                    new AlertDialog.Builder(SoundSettingActivity2.this)
                            .setTitle(R.string.str_tip)
                            .setMessage(R.string.str_confirm_init_device)
                            .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    reset();
                                }
                            })
                            .setNegativeButton(R.string.str_cancel, null)
                            .show();
                    break;
                case TAG_DEVICE_SET_HOST:
                    showSetHostDialog();

                    break;
                // These rows only display information. The volume row reacts through its own
                // SeekBar listener.
                case TAG_DEVICE_ID:
                case TAG_DEVICE_VOLUME:
                case TAG_OTHER_SETTING_TIPS:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_setting);
        // initData must run first. It loads deviceDetailVo and fills items, and initView then
        // hands that list to the adapter and reads the admin id.
        initData();
        initView();




    }

    @Override
    public void initView() {
        // Wires the title bar, attaches the adapter to the list already filled by initData, and
        // hides the unbind button from non-admin users.
        TextView title = (TextView) findView(R.id.tv_title);
        title.setText(R.string.str_setting);
        TextView tvLeft = (TextView) findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);

        selectionAdapter = new SelectionAdapter(this, items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView = (RecyclerView) findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);

        tvSubmit = (TextView) findView(R.id.tv_submit);
        tvSubmit.setOnClickListener(onClickListener);

        // The unbind button stays visible when deviceDetailVo or its admin id is null. It is
        // hidden only when a known admin id differs from the current user's id.
        if (deviceDetailVo != null && deviceDetailVo.getAdminId() != null) {
            if (!deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(this).getUserId())) {
                tvSubmit.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initData() {
        // A null extra leaves items empty, so the list shows no rows.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        inflater = LayoutInflater.from(this);
        if (deviceDetailVo != null) {
            updateData();
        }
    }

    /**
     * Rebuilds the whole row list from deviceDetailVo. Every caller after the first must call
     * notifyDataSetChanged, because the list is cleared and refilled in place. Divider rows from
     * addLine sit between the data rows, which shifts the positions the item listener receives.
     */
    private void updateData() {
        String newVersion = "";
        items.clear();
        String str_current_new_version = getResources().getString(R.string.str_current_new_version);
        // The upgrade row shows either a prefix plus the offered version, or a current-version
        // text when isUpdate is not 1.
        if (deviceDetailVo.getIsUpdate() == 1) {
            String str_new_device_version = getResources().getString(R.string.str_new_device_version);
            newVersion = str_new_device_version + deviceDetailVo.getUpdateVersion();
        } else {
            newVersion = str_current_new_version;
        }
        // This row's detail text is the current name. updateName(index) uses it to prefill the
        // edit box.
        items.add(new SelectionTemplate(1, TAG_MODIFY_NAME, getString(R.string.str_device_name), deviceDetailVo.getDeviceName()));
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(TAG_DEVICE_ID, getString(R.string.str_device_id), String.valueOf(deviceDetailVo.getNumber()), false));
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(1, TAG_DEVICE_UPGRADES, getString(R.string.str_firmware_upgrade), newVersion));
        items.add(SelectionTemplate.addLine());
        // Used space is whole minus free, and both are divided by 1024 twice. For example, whole
        // 31457280 and free 20971520 give gb 30.0 and used_gg 10.0, shown as "10.0G/30.0G". Whole
        // 512000 gives gb about 0.49, so the M branch prints "500M".
        double total = deviceDetailVo.getWholeSpace();
        double use = total - deviceDetailVo.getFreeSpace();
        double mb = total / 1024;
        double gb = mb / 1024;
        double used_mb = use / 1024;
        double used_gg = used_mb / 1024;
        // G is used once the value reaches 1 after two divisions, with one decimal. Below that the
        // value is shown in M with no decimals. Used and total choose their unit separately.
        String s = (gb >= 1) ? String.format("%.1f", gb)+"G" : String.format("%.0f", mb)+"M";
        String s_used = (used_gg >= 1) ? String.format("%.1f", used_gg)+"G" : String.format("%.0f", used_mb)+"M";
        String capacity = getString(R.string.str_device_sd_used) + s_used + "/" + s;
        items.add(new SelectionTemplate(1, TAG_DEVICE_SPACE, getString(R.string.str_device_space), capacity));
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(1, TAG_DEVICE_RESET, getString(R.string.str_restore_factory_setting)));
        items.add(SelectionTemplate.addLine());
        // Rows built from inflated views: a static tips block, then the volume slider prepared by
        // initVolume.
        items.add(new SelectionTemplate(TAG_OTHER_SETTING_TIPS, inflater.inflate(R.layout.sound_setting_item_other, null)));

        View view = inflater.inflate(R.layout.sound_setting_item_brightness, null);
        initVolume(view);
        items.add(new SelectionTemplate(TAG_DEVICE_VOLUME, view));
        items.add(SelectionTemplate.addLine());
    }


    /**
     * 显示音量调节
     */
    private void initVolume(View view) {
        //解析修改音量图标
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // Sets the title and icon of the inflated slider row, starts the SeekBar at the device's
        // stored volume, and sends a change only when the finger is lifted.
        tvTitle.setText(R.string.str_volume_control);
        ImageView ivArrow = (ImageView) view.findViewById(R.id.iv_icon);
        ivArrow.setImageResource(R.mipmap.ic_volume);

        //实例化seekBar对象
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        seekBar.setProgress(deviceDetailVo.getVolume());
        //设置滚动监听，松手时提交音量
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Sends one request per drag, with the final progress as "volume", through the shared
            // submit path. Intermediate progress values are ignored.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                RequestDataBase requestDataBase = new RequestDataBase(SoundSettingActivity2.this);
                requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
                requestDataBase.put("volume", seekBar.getProgress());
                submit(requestDataBase);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes with RESULT_OK trigger a rebuild. Other results leave the
        // rows as they are.
        if (requestCode == REQUEST_CODE_RECORD_MODE || requestCode == REQUEST_CODE_MOTION_DETECTION) {
            if (resultCode == RESULT_OK) {
                //更新界面数据
                updateData();
                selectionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 确认升级或解绑
     */
    private void showDelDialog(final int tag) {
        // One confirmation dialog serves two actions. TAG_DEVICE_UPGRADES selects the upgrade
        // message and submitUpdate; any other tag shows the unbind message and calls submitDel.
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_tip)
                .setMessage(tag == TAG_DEVICE_UPGRADES ? R.string.str_confirm_upgrades : R.string.str_confirm_del_device)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (tag == TAG_DEVICE_UPGRADES) {
                            submitUpdate();
                        } else {
                            submitDel();
                        }
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    /**
     * Values sent by submitsetHost. MyRadioButtonListener changes them as radio buttons are
     * checked, and showSetHostDialog resets them to 1 and 0 each time it opens.
     */
    private int server;
    private int global;

    RadioButton rb_develop;
    RadioButton rb_production;
    RadioButton rb_zh;
    RadioButton rb_en;
    //弹出出厂配置对话框
    private void showSetHostDialog() {
        // Defaults apply until the user checks a radio button. Values checked in an earlier dialog
        // are not carried over.
        server =1;
        global=0;
        View view = inflater.inflate(R.layout.factory_setting, null);
        RadioGroup rg_server = (RadioGroup) view.findViewById(R.id.rg_server);
        rb_develop = (RadioButton) view.findViewById(R.id.rb_develop);
        rb_production = (RadioButton) view.findViewById(R.id.rb_production);

        RadioGroup rg_language = (RadioGroup) view.findViewById(R.id.rg_language);
        rb_zh = (RadioButton) view.findViewById(R.id.rb_zh);
        rb_en = (RadioButton) view.findViewById(R.id.rb_en);

        // One listener class serves both groups, because the four radio button ids differ and each
        // writes only its own field.
        rg_server.setOnCheckedChangeListener(new MyRadioButtonListener());
        rg_language.setOnCheckedChangeListener(new MyRadioButtonListener());
        // The positive button gets no listener here and is wired after show(). getButton returns
        // the button only once the dialog is shown, so that order is required.
        final AlertDialog dialog= new AlertDialog.Builder(this)
                .setTitle("出厂配置")
                .setView(view)

                .setPositiveButton(R.string.str_confirm, null) //先不写事件处理
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
            dialog.show();

        // Replacing the click listener means the dialog no longer closes by itself on confirm. It
        // is closed explicitly after the request starts.
        Button btnPositive = (Button) dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submitsetHost();
                dialog.dismiss();

            }
        });

    }

    /**
     * Posts the deviceNo with the server and global values chosen in the dialog. The reply is
     * parsed as BaseVo, and code 200 counts as success.
     */
    private void submitsetHost() {
        //显示进度条对话框
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        requestDataBase.put("server", server);
        requestDataBase.put("global", global);

        // When DataUtil.getLoginMode returns true, no request is sent; the progress dialog is
        // closed and nothing is shown. The same check guards every request method below.
        if(DataUtil.getLoginMode(SoundSettingActivity2.this)){

            DialogMaker.dismissProgressDialog();
            return;
        }

        HttpUtil.getInstance().post("https://camera-api.example/api/device/setting", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object model) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) model;
                // Any other code shows the server's message. A transport error shows a generic
                // failure instead.
                if (200 == baseVo.getCode()) {
                    ToastUtil.showToast(SoundSettingActivity2.this, getString(R.string.successful_setup));
                } else {

                    ToastUtil.showToast(SoundSettingActivity2.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(SoundSettingActivity2.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Maps each checked radio id to a value: develop 0, production 1, zh 0, en 1. Other ids change
     * nothing.
     */
    class MyRadioButtonListener implements RadioGroup.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch(checkedId){
                case R.id.rb_develop:
                    server =0;
                    break;
                case R.id.rb_production:
                    server =1;
                    break;
                case R.id.rb_zh:
                    global=0;
                    break;
                case R.id.rb_en:
                    global=1;
                    break;
                default:
                    break;
            }
        }

    }
    /**
     * 提交升级
     */
    private void submitUpdate() {
        //显示进度条对话框
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // Asks the backend to start a firmware upgrade for this device. Success only sets isUpdate
        // and shows a notice; the upgrade row text is not rebuilt.
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());

        if(DataUtil.getLoginMode(SoundSettingActivity2.this)){

            DialogMaker.dismissProgressDialog();
            return;
        }

        HttpUtil.getInstance().post("https://camera-api.example/api/device/upgrades", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object model) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) model;
                if (200 == baseVo.getCode()) {
                    // Blocks a second upgrade request from the same screen instance.
                    isUpdate = true;
                    ToastUtil.showToast(SoundSettingActivity2.this,R.string.str_device_update_notice);
                } else {

                    ToastUtil.showToast(SoundSettingActivity2.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(SoundSettingActivity2.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * 提交解绑
     */
    private void submitDel() {
        //显示进度条对话框
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // Unbinds the device. On code 200 the app goes to MainActivity; this screen is not
        // finished here.
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());

        if(DataUtil.getLoginMode(SoundSettingActivity2.this)){

            DialogMaker.dismissProgressDialog();
            return;
        }

        HttpUtil.getInstance().post("https://camera-api.example/api/device/delete", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object model) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) model;
                if (200 == baseVo.getCode()) {
                    ToastUtil.showToast(SoundSettingActivity2.this, R.string.str_operation_success);
                    //解绑成功
                    MainActivity.start(SoundSettingActivity2.this);
                } else {

                    ToastUtil.showToast(SoundSettingActivity2.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(SoundSettingActivity2.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Shared request path for device field updates, used by the volume slider. The caller builds
     * the request body. A success only shows a toast and does not change deviceDetailVo or the
     * rows.
     */
    private void submit(RequestDataBase requestDataBase) {
        //显示进度条对话框
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();

        if(DataUtil.getLoginMode(SoundSettingActivity2.this)){
            DialogMaker.dismissProgressDialog();
            return;
        }

        HttpUtil.getInstance().post("https://camera-api.example/api/device/update", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object model) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) model;
                if (200 == baseVo.getCode()) {
                    //提交成功
                    ToastUtil.showToast(SoundSettingActivity2.this, R.string.str_modify_success);
                } else {

                    ToastUtil.showToast(SoundSettingActivity2.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(SoundSettingActivity2.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * 修改设备名称
     */
    private void updateName(final int index) {
        // Opens an edit dialog prefilled with the name row's current text, with the cursor at the
        // end. The keyboard is toggled after 300 ms, by which time the dialog is showing.
        View view = inflater.inflate(R.layout.sound_info_input, null);
        final EditText etPwd = (EditText) view.findViewById(R.id.et_pwd);
        etPwd.setHint(R.string.str_please_input_device_name);
        etPwd.setInputType(InputType.TYPE_CLASS_TEXT);
        SelectionTemplate item = items.get(index);
        etPwd.setText(item.getDetail());
        etPwd.setSelection(item.getDetail().length());
        //延迟弹出软键盘
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //开启输入框获取焦点 开启软键盘
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the current keyboard state instead of forcing it open.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_modify_name)
                .setView(view)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String s = etPwd.getText().toString();
                        // An empty name is rejected with a toast, but the dialog still closes
                        // because this is a standard button listener.
                        if (TextUtils.isEmpty(s)) {
                            ToastUtil.showToast(SoundSettingActivity2.this, R.string.str_please_input_device_name);
                            return;
                        }
                        updateName(index, s);
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    /**
     * 修改设备名
     */
    private void updateName(final int index, final String deviceName) {
        //显示进度条对话框
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // Posts the new name to the same update path as submit. Only on code 200 does it write the
        // name into the row at index and refresh that single row, so a failed request leaves the
        // old name on screen.
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        requestDataBase.put("deviceName", deviceName);

        if(DataUtil.getLoginMode(SoundSettingActivity2.this)){

            DialogMaker.dismissProgressDialog();
            return;

        }
        HttpUtil.getInstance().post("https://camera-api.example/api/device/update", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object model) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) model;
                // deviceDetailVo keeps the old name; a later updateData would show the old name
                // again.
                if (200 == baseVo.getCode()) {
                    //修改成功
                    items.get(index).setDetail(deviceName);
                    selectionAdapter.notifyItemChanged(index);
                } else {

                    ToastUtil.showToast(SoundSettingActivity2.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(SoundSettingActivity2.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Loading dialog created in showConfirmDialog and closed by clearSpace or MyHandle. It is
     * shared state, so only one format should run at a time.
     */
    BuildBean buildBean;
    /**
     * 格式化存储卡
     */
    private void clearSpace() {
        // Formats the storage card through the backend. Every exit path, including the early
        // return and both callbacks, closes the loading dialog shown by showConfirmDialog.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());


        if(DataUtil.getLoginMode(SoundSettingActivity2.this)){

            DialogMaker.dismissProgressDialog();
            DialogUIUtils.dismiss(buildBean);
            return;

        }

        HttpUtil.getInstance().post("https://camera-api.example/api/device/formatTF", requestDataBase, type, new HttpCallback() {

            @Override
            public void onSuccess(String url, Object model) {

                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) model;
                if (200 == baseVo.getCode()) {
                    DialogUIUtils.dismiss(buildBean);
                    // Setting free space to whole space makes the used part 0, so the storage row
                    // then shows "0M/" plus the total.
                    deviceDetailVo.setFreeSpace(deviceDetailVo. getWholeSpace());
                    updateData();
                    selectionAdapter.notifyDataSetChanged();
                    ToastUtil.showToast(SoundSettingActivity2.this, R.string.str_operation_success);
                } else {
                    DialogUIUtils.dismiss(buildBean);
                    ToastUtil.showToast(SoundSettingActivity2.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                DialogUIUtils.dismiss(buildBean);
                ToastUtil.showToast(SoundSettingActivity2.this, R.string.str_submit_failure);
            }
        });
    }
    /**
     * 恢复初始化
     */
    private void reset() {
        // Factory-resets the device through the backend. On code 200 the app goes to MainActivity,
        // as after an unbind.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        if(DataUtil.getLoginMode(SoundSettingActivity2.this)){

            DialogMaker.dismissProgressDialog();
            return;

        }
        HttpUtil.getInstance().post("https://camera-api.example/api/device/reset", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object model) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) model;
                if (200 == baseVo.getCode()) {
                    ToastUtil.showToast(SoundSettingActivity2.this, R.string.str_operation_success);
                    MainActivity.start(SoundSettingActivity2.this);
                } else {
                    ToastUtil.showToast(SoundSettingActivity2.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(SoundSettingActivity2.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Confirms formatting. The loading dialog must exist before clearSpace runs, because
     * clearSpace dismisses it on every outcome.
     */
    private void showConfirmDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_tip)
                .setMessage(R.string.str_confirm_format_sd)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buildBean = DialogUIUtils.showLoading(SoundSettingActivity2.this
                                , getString(R.string.str_format_sd_tips), false, true, false, true);
                        buildBean.show();
                        clearSpace();
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    /**
     * Starts the P2P format task on the shared cached pool instead of AsyncTask's default serial
     * executor.
     */
    private void setFormatSdCardReq() {
        new SetFormatSdCardTask().executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /**
     * 通过P2P格式化SD卡
     */
    private class SetFormatSdCardTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Does nothing when P2PUtil.mClientP2P is null. The result arrives later through the
            // listener, not through the return value, which is always null.
            if (P2PUtil.mClientP2P != null) {
                P2PUtil.mClientP2P.formatSdCard(new FormatSdCardListener() {
                    @Override
                    public void formatSdCardResult(int result) {
                        Log.e(TAG, "格式化sd卡结果" + result);
                        // Sends the result code to the handler as arg1 with what = 1, so the UI is
                        // updated on the handler's thread and not on the listener's thread.
                        Message message = myHandle.obtainMessage();
                        message.what = 1;
                        message.arg1 = result;
                        message.sendToTarget();
                    }
                });
            }
            return null;
        }
    }

    /**
     * Created while the activity instance is being built, so the no-argument Handler is bound to
     * the main thread's looper.
     */
    MyHandle myHandle = new MyHandle();

    /**
     * Handles only what = 1, the P2P format result. It closes the loading dialog either way. A
     * result of 0 or more counts as success, which marks all space free and rebuilds the rows as
     * clearSpace does; a negative result shows a failure toast.
     */
    private class MyHandle extends  Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    DialogUIUtils.dismiss(buildBean);
                    if (msg.arg1 >= 0) {
                        deviceDetailVo.setFreeSpace(deviceDetailVo. getWholeSpace());
                        updateData();
                        selectionAdapter.notifyDataSetChanged();
                        ToastUtil.showToast(SoundSettingActivity2.this, getString(R.string.str_format_sd_success));
                    } else {
                        ToastUtil.showToast(SoundSettingActivity2.this, getString(R.string.str_format_sd_failure));
                    }
                    break;
            }
        }
    }

}
