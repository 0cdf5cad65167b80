/*
 * Shows the settings screen for one sound device: it fetches the device's detail record, turns it
 * into rows of a selection list, and sends each change the user makes back to the server. Data
 * flows from the intent's DeviceVo through loadData into deviceDetailVo, then updateData rebuilds
 * the shared items list and the adapter is told to redraw. Row taps either open a child screen,
 * whose result replaces deviceDetailVo, or start the admin password check that leads to the
 * change-password screen. Every network call shows a progress dialog first and closes it on each
 * exit path, including the early return when DataUtil.getLoginMode is true.
 */
package com.talleto.iot.camera.device.sound.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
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
import com.talleto.iot.camera.device.camera.activity.CameraSettingVideoLengthActivity;
import com.talleto.iot.camera.device.camera.activity.CameraSettingVideoModeActivity;
import com.talleto.iot.camera.device.camera.activity.ModifyMotionDetectionActivity;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备设置界面
 */
public class SoundSettingActivity extends BaseActivity {

    private static final String TAG = "SoundSettingActivity";

    /**
     * Request codes for child screens; onActivityResult handles both codes in one branch, so the
     * value only needs to be one of these two.
     */
    private final int REQUEST_CODE_RECORD_MODE = 1;
    private final int REQUEST_CODE_MOTION_DETECTION = 2;

    /**
     * Row ids stored in each SelectionTemplate and matched by the click and switch listeners; they
     * only need to be distinct from each other.
     */
    private final int TAG_MODIFY_PWD = 1;
    private final int TAG_RECORD_MODE = 2;
    private final int TAG_MOTION_DETECTION = 3;
    private final int TAG_DEVICE_VIDEO_LENGTH = 10;
    private final int TAG_BRIGHTNESS = 4;
    private final int TAG_VOLUME = 5;
    private final int TAG_INFRARED_SWITCH = 6;
    private final int TAG_UID = 7;
    private final int TAG_DEVICE_INFO = 8;

    private SelectionAdapter selectionAdapter;
    /**
     * Backing list shared with selectionAdapter; it is cleared and refilled in place so the
     * adapter keeps the same reference and only needs notifyDataSetChanged.
     */
    private List<SelectionTemplate> items = new ArrayList<SelectionTemplate>();
    private RecyclerView recyclerView;

    /**
     * Summary passed in by the caller; its device number keys every request, while deviceDetailVo
     * stays null until the detail load succeeds.
     */
    private DeviceVo deviceVo;
    private DeviceDetailVo deviceDetailVo;
    private LayoutInflater inflater;
    private TextView tvSubmit;

    /**
     * Passes the device as a Serializable under "EXTRA_DATA", the key initData reads back;
     * SINGLE_TOP reuses this screen if it is already on top of the task.
     */
    public static void start(Context context, DeviceVo deviceVo) {
        Intent intent = new Intent(context, SoundSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceVo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_setting);

        // initData must run first so deviceVo is set before loadData builds its request;
        // selectionAdapter, which the load callback notifies, is created in initView.
        initData();
        initView();

    }

    @Override
    public void initView() {

        TextView tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText(R.string.str_setting);

        TextView tvLeft = (TextView) findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);

        selectionAdapter = new SelectionAdapter(this, items, onSwitchChangeListener);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView = (RecyclerView) findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);


        tvSubmit = (TextView) findView(R.id.tv_submit);
        // The submit button is hidden because each setting is sent as soon as it changes.
        tvSubmit.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        deviceVo = (DeviceVo) getIntent().getSerializableExtra("EXTRA_DATA");
        inflater = LayoutInflater.from(this);
        // Starts the detail request; until it succeeds the list stays empty.
        loadData();
    }

    /**
     * Rebuilds all rows from deviceDetailVo, so it must not run while that field is null; the
     * order is device info, password, record mode, video length, motion detection, each followed
     * by a line, then a separator, the infrared switch and a final separator.
     */
    private void updateData() {
        items.clear();

        String videoMode = "";
        // Maps the record mode code to a label: 0 closed, 1 full time, 2 alarm, 9 scheduled; any
        // other code leaves the label empty.
        switch (deviceDetailVo.getAvMode()) {
            case 2:
                videoMode = getString(R.string.str_record_mode_alarm);
                break;
            case 0:
                videoMode = getString(R.string.str_record_mode_close);
                break;
            case 9:
                //定时录像
                videoMode = deviceDetailVo.getStartTime().substring(0, 5) + "  " + deviceDetailVo.getEndTime().substring(0, 5);
                break;
            case 1:
                videoMode = getString(R.string.str_record_mode_full_time);
                break;
            default:
                break;
        }
        String videoLength = String.format(getString(R.string.str_x_devices_video_length), deviceDetailVo.getVideoLength());

        String motionDetection = getString(R.string.str_close);
        // Only the exact values 33, 66 and 99 map to low, middle and high; any other sensitivity,
        // such as 50, keeps the closed label.
        switch (deviceDetailVo.getSensitivity()) {
            case 33:
                motionDetection = getString(R.string.str_low);
                break;
            case 66:
                motionDetection = getString(R.string.str_middle);
                break;
            case 99:
                motionDetection = getString(R.string.str_high);
                break;
            default:
                break;
        }

        items.add(new SelectionTemplate(1, TAG_DEVICE_INFO, getString(R.string.str_device_info), ""));
        items.add(SelectionTemplate.addLine());

        items.add(new SelectionTemplate(1, TAG_MODIFY_PWD, getString(R.string.str_modify_pwd), getString(R.string.str_modify_pwd_tips)));
        items.add(SelectionTemplate.addLine());

        items.add(new SelectionTemplate(1, TAG_RECORD_MODE, getString(R.string.str_record_mode), videoMode));
        items.add(SelectionTemplate.addLine());

        items.add(new SelectionTemplate(1, TAG_DEVICE_VIDEO_LENGTH, getString(R.string.str_record_length), videoLength));
        items.add(SelectionTemplate.addLine());

        items.add(new SelectionTemplate(1, TAG_MOTION_DETECTION, getString(R.string.str_motion_detection), motionDetection));
        items.add(SelectionTemplate.addLine());

        items.add(SelectionTemplate.makeSeperator());

        // Any non-zero infrared value shows the switch as on, while turning it on sends 40 back.
        items.add(new SelectionTemplate(TAG_INFRARED_SWITCH, getString(R.string.str_infrared_switch), deviceDetailVo.getInfrared() == 0 ? false : true));
        items.add(SelectionTemplate.makeSeperator());
    }

    /**
     * Turning the switch on sends 40 and turning it off sends 0; submit closes this screen when
     * the server accepts the change.
     */
    private void updateInfrared(boolean isChecked) {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceVo.getDeviceNo());
        requestDataBase.put("infrared", isChecked ? 40 : 0);
        submit(requestDataBase);
    }

    private void initVolume(View view) {
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.str_volume_control);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
        imageView.setImageResource(R.mipmap.ic_volume);

        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        seekBar.setProgress(deviceDetailVo.getVolume());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                RequestDataBase requestDataBase = new RequestDataBase(SoundSettingActivity.this);
                requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
                requestDataBase.put("volume", seekBar.getProgress());
                submit(requestDataBase);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_RECORD_MODE || requestCode == REQUEST_CODE_MOTION_DETECTION) {
            if (resultCode == RESULT_OK) {
                deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
                updateData();
                selectionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 提交
     */
    private void submit(RequestDataBase requestDataBase) {
        // Sends one changed setting to the server; a 200 code finishes this activity before
        // showing the success toast, and any other code shows the server's message while the
        // screen stays open.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // The type is built before the login mode check, so no request is sent in that mode even
        // though the dialog briefly appears.
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(this)){
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-cloud.example/api/device/update", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object result) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) result;
                if (200 == baseVo.getCode()) {
                    SoundSettingActivity.this.finish();
                    ToastUtil.showToast(SoundSettingActivity.this, R.string.str_modify_success);
                } else {
                    ToastUtil.showToast(SoundSettingActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(SoundSettingActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * 设置列表item点击事件
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes straight into items, which also holds line and separator rows;
            // those rows fall to the default case unless their id equals one of the row ids.
            SelectionTemplate selectionTemplate = items.get(position);
            switch (selectionTemplate.getId()) {
                case TAG_MODIFY_PWD:
                // Only the account whose user id equals the device's admin id may change the
                // password; a null admin id is also refused, before any password prompt is shown.
                if (deviceDetailVo.getAdminId() == null || !deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())){
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.srt_not_admin));
                }else {
                    authCheck();
                }
                    break;
                case TAG_RECORD_MODE:
                    CameraSettingVideoModeActivity.startActivityForResult(SoundSettingActivity.this, deviceDetailVo, REQUEST_CODE_RECORD_MODE);
                    break;
                case TAG_MOTION_DETECTION:
                    ModifyMotionDetectionActivity.startActivityForResult(SoundSettingActivity.this, deviceDetailVo, REQUEST_CODE_MOTION_DETECTION);
                    break;
                case TAG_DEVICE_VIDEO_LENGTH:
                    //视频时长
                    CameraSettingVideoLengthActivity.startActivityForResult(SoundSettingActivity.this, deviceDetailVo, REQUEST_CODE_MOTION_DETECTION);
                    break;
                case TAG_DEVICE_INFO:
                    SoundInfoActivity.start(SoundSettingActivity.this, deviceVo);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the infrared row reacts to switch changes; isChange carries the switch's new checked
     * state.
     */
    private SelectionAdapter.SwitchChangeListener onSwitchChangeListener = new SelectionAdapter.SwitchChangeListener() {
        @Override
        public void onSwitchChange(SelectionTemplate selectionTemplate, boolean isChange) {
            switch (selectionTemplate.getId()) {
                case TAG_INFRARED_SWITCH:
                    updateInfrared(isChange);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fetches the device detail; a null result, a non-200 code or a null payload each leave
     * deviceDetailVo and the list as they were.
     */
    private void loadData() {
        DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips));
        // The generic TypeToken lets the HTTP layer parse the payload into DeviceDetailVo, which
        // the callback then casts from getResult.
        Type type = new TypeToken<BaseVo<DeviceDetailVo>>() {
        }.getType();

        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceVo.getDeviceNo());
        if (DataUtil.getLoginMode(this)){
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-cloud.example/api/device/info", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object result) {
                DialogMaker.dismissProgressDialog();
                if (result == null) {
                    return;
                }
                BaseVo baseVo = (BaseVo) result;
                if (200 == baseVo.getCode() && baseVo.getResult() != null) {
                    deviceDetailVo = (DeviceDetailVo) baseVo.getResult();
                    updateData();
                    selectionAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String url, Exception e) {
                // Load failures only close the dialog; no message is shown and the list stays
                // empty.
                DialogMaker.dismissProgressDialog();
            }
        });
    }

    //设备鉴权
    private void authCheck() {
        // Inflating with a null parent is enough here because the dialog supplies the view's
        // container.
        View view = inflater.inflate(R.layout.sound_info_input, null);

        final EditText etPwd = (EditText) view.findViewById(R.id.et_pwd);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = builder
                .setTitle(R.string.str_modify_pwd)
                .setView(view)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pwd = etPwd.getText().toString();
                        // An empty password is rejected with a hint; the dialog still closes
                        // because AlertDialog buttons dismiss it after onClick, so the user must
                        // tap the row again.
                        if (TextUtils.isEmpty(pwd)) {
                            ToastUtil.showToast(SoundSettingActivity.this, R.string.str_pwd_hint);
                            return;
                        }
                        checkAdmin(pwd);
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    /**
     * Asks the server to verify the admin password for this device; only a 200 code opens the
     * change-password screen, and the password itself is not kept after the request.
     */
    private void checkAdmin(String password) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();

        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceVo.getDeviceNo());
        requestDataBase.put("password", password);
        if (DataUtil.getLoginMode(this)){
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-cloud.example/api/user/check/adminPassword", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object result) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) result;
                if (200 == baseVo.getCode()) {
                    ModifyDevicePwdActivity.start(SoundSettingActivity.this, deviceVo);
                } else {
                    ToastUtil.showToast(SoundSettingActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(SoundSettingActivity.this, R.string.str_submit_failure);
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the left title button is wired to this listener, and it closes the screen.
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
