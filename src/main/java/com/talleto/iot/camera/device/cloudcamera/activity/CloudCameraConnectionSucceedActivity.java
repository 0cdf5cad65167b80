/*
 * Final step after a camera is added: the user names it and, unless getLoginMode returns true,
 * picks one of the rooms they administer, then returns to MainActivity. onCreate runs initView,
 * which wires the submit button and calls initData to read the extras and either hide the room
 * picker or fetch rooms. When getLoginMode is true, submit writes the device to a local JSON file;
 * otherwise it posts device number, name and the checked room to the server. mRooms and the
 * ListView's rows share indexes, so a checked position maps straight to a room.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.ClearableEditText;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.family.model.RoomVo;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.util.Config;
import com.talleto.iot.camera.util.DataUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加成功：设置设备名称并选择房间（游客模式下保存为本地设备），然后回到首页
 */
public class CloudCameraConnectionSucceedActivity extends BaseActivity {
    private ClearableEditText etValue;
    private ListView listView;
    /**
     * Both extras are read in initData; mUid is only written to the local file and stays null when
     * the two-argument start is used.
     */
    private String mDeviceNo;
    private String mUid;
    /**
     * Holds only rooms whose isAdmin is "true", in the same order as the adapter's names, so list
     * positions index into it directly.
     */
    private final List<RoomVo> mRooms = new ArrayList<>();

    /**
     * Convenience overload with no uid.
     */
    public static void start(Context context, String deviceNo) {
        start(context, deviceNo, null);
    }

    public static void start(Context context, String deviceNo, String uid) {
        Intent intent = new Intent(context, CloudCameraConnectionSucceedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("DEVICE_NO", deviceNo);
        intent.putExtra("UID", uid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_connection_succeed);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_add_success);
        findView(R.id.tv_left).setVisibility(View.GONE);
        etValue = findView(R.id.et_value);
        listView = findView(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        findView(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        initData();
    }

    @Override
    public void initData() {
        // Read here rather than in onCreate because initView calls initData after the views it
        // needs are found.
        mDeviceNo = getIntent().getStringExtra("DEVICE_NO");
        mUid = getIntent().getStringExtra("UID");
        etValue.setText(R.string.network_camera);
        // When true, the room picker is hidden and never loaded, so mRooms stays empty and submit
        // takes the local-file path before any room is read.
        if (DataUtil.getLoginMode(this)) {
            findView(R.id.tv_room).setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            loadRoom();
        }
    }

    private void loadRoom() {
        Type type = new TypeToken<BaseVo<List<RoomVo>>>() {
        }.getType();
        HttpUtil.getInstance().get("https://api.camera.example/api/user/room/list", type, new HttpCallback<BaseVo<List<RoomVo>>>() {
            @Override
            public void onSuccess(String url, BaseVo<List<RoomVo>> vo) {
                // A null body, a non-200 code or a null list leaves the list and mRooms as they
                // were, with no message shown.
                if (vo == null || 200 != vo.getCode() || vo.getResult() == null) {
                    return;
                }
                mRooms.clear();
                List<String> names = new ArrayList<>();
                int checked = 0;
                for (RoomVo room : vo.getResult()) {
                    if ("true".equals(room.getIsAdmin())) {
                        // Picks the first admin room whose defaultRoom is 0; once checked points
                        // at such a room it no longer moves. Example: defaults 1, 0, 0 give
                        // checked 1; if no room has 0, checked stays 0.
                        if (room.getDefaultRoom() == 0 && (mRooms.isEmpty() || mRooms.get(checked).getDefaultRoom() != 0)) {
                            checked = mRooms.size();
                        }
                        mRooms.add(room);
                        names.add(room.getHomeName() + " - " + room.getName());
                    }
                }
                listView.setAdapter(new ArrayAdapter<>(CloudCameraConnectionSucceedActivity.this,
                        android.R.layout.simple_list_item_single_choice, names));
                // setItemChecked is skipped for an empty list so index 0 is never checked on an
                // adapter with no rows.
                if (!mRooms.isEmpty()) {
                    listView.setItemChecked(checked, true);
                }
            }

            @Override
            public void onError(String url, Exception e) {
                ToastUtil.showToast(CloudCameraConnectionSucceedActivity.this, R.string.str_phone_connection_failed);
            }
        });
    }

    /**
     * Shared entry for both modes; the empty-name check runs first so neither path stores a blank
     * name.
     */
    private void submit() {
        String name = etValue.getEditableText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(this, R.string.str_please_input_device_name);
            return;
        }
        if (DataUtil.getLoginMode(this)) {
            if (saveLocalDevice(name)) {
                backToMain();
            } else {
                ToastUtil.showToast(this, R.string.str_submit_failure);
            }
            return;
        }
        RequestDataBase request = new RequestDataBase(this);
        request.put("deviceNo", mDeviceNo);
        request.put("deviceName", name);
        // roomId is sent only for a valid selection; with no rooms loaded or nothing checked, the
        // position is -1 or out of range and the field is omitted.
        int position = listView.getCheckedItemPosition();
        if (position >= 0 && position < mRooms.size()) {
            request.put("roomId", mRooms.get(position).getTid());
        }
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camera.example/api/device/update", request, type, new HttpCallback<BaseVo>() {
            @Override
            public void onSuccess(String url, BaseVo vo) {
                DialogMaker.dismissProgressDialog();
                if (vo != null && 200 == vo.getCode()) {
                    backToMain();
                } else {
                    // Shows the server's message for a non-200 reply, and a generic failure text
                    // when the body is null.
                    ToastUtil.showToast(CloudCameraConnectionSucceedActivity.this, vo == null ? getString(R.string.str_submit_failure) : vo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraConnectionSucceedActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * 游客模式：与DeviceUtil.ReadFileList相同的目录，每台设备一个JSON文件（文件名为设备号）
     */
    private boolean saveLocalDevice(String name) {
        // Each device is one file named by its device number inside a Device folder under
        // Config.RECORD_FILE_PATH; saving the same number again overwrites that file.
        File dir = new File(Config.RECORD_FILE_PATH + File.separator + "Device");
        // Fails when the path exists but is not a directory or cannot be created.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        JsonObject json = new JsonObject();
        json.addProperty("uid", mUid);
        json.addProperty("deviceNo", mDeviceNo);
        json.addProperty("name", name);
        // ap is always written as false for devices saved here.
        json.addProperty("ap", false);
        // Try-with-resources closes the writer on both success and failure; any IOException makes
        // the caller show the failure toast.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, mDeviceNo)), "UTF-8")) {
            writer.write(json.toString());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and drops the screens above it,
     * and finish removes this one too.
     */
    private void backToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Back also leads to MainActivity instead of the previous step, matching the hidden left title
     * button.
     */
    @Override
    public void onBackPressed() {
        backToMain();
    }
}
