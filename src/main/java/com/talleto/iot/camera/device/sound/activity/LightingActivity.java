/*
 * Controls a lamp: it shows on/off state, a brightness bar and a colour palette, and sends each
 * change to the lamp HTTP endpoints. Details reload on each resume through loadData and
 * updateData. Live state arrives as socket messages that EventManager passes to onNotifyListener
 * and parseData. Status taps, palette touches, seek bar releases and volume keys all go through
 * control, which takes its URL from getControlUrl and its body from getControlParams, keyed by an
 * OperationCmd value. The isOpen and brightness fields decide whether a colour pick turns the lamp
 * on and where volume steps start.
 */
package com.talleto.iot.camera.device.sound.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.EventManager;
import com.syveren.common.util.LogUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.application.MyApplication;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：灯光界面
 */
public class LightingActivity extends BaseActivity {
    private final String TAG = "LightingActivity";
    private TextView tvTitle;
    private LinearLayout llyStatus;
    private TextView tvStatus;
    private SeekBar seekBar;
    private ImageView ivPalette;

    /**
     * Set from the intent; its device number goes into every request, and its type decides whether
     * going back stops the socket.
     */
    private DeviceVo deviceVo;
    /**
     * Latest detail from the server; it is null until a load succeeds and is handed as-is to the
     * settings screen.
     */
    private DeviceDetailVo deviceDetailVo;

    /**
     * Last brightness known here, from 0 to 100; loads set it, and so does getControlParams
     * whenever it builds a brightness command, so volume-key steps start from the last value sent.
     */
    private int brightness;//亮度
    private ImageView imLighting;
    /**
     * Whether the lamp is on as far as this screen knows; updateData and socket messages set it,
     * and changeColor and openOrClose read it to choose a command.
     */
    private boolean isOpen;
    /**
     * Pixels of the palette image, sampled on touch to pick a colour.
     */
    private Bitmap bitmap;

    public static void start(Context context, DeviceVo deviceVo) {
        Intent intent = new Intent(context, LightingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceVo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lighting);
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        // Details are fetched again each time the screen resumes, including after returning from
        // the settings screen.
        loadData();
        super.onResume();
    }

    @Override
    public void initData() {
        // Registered here and removed in onDestroy; socket messages reach parseData only while
        // this listener is registered.
        EventManager.getInstance().registerListener(onNotifyListener);
        deviceVo = (DeviceVo) getIntent().getSerializableExtra("EXTRA_DATA");
    }

    @Override
    public void initView() {
        RelativeLayout relativeLayout = (RelativeLayout) findView(R.id.top_rll);
        relativeLayout.setBackgroundColor(getResources().getColor(R.color.color_ffb700));
        tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText(R.string.str_lighting);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        ImageView ivRight = (ImageView) findView(R.id.iv_right);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.mipmap.ic_setting_white);
        ivRight.setOnClickListener(onClickListener);

        findView(R.id.v_divider).setVisibility(View.GONE);

        llyStatus = (LinearLayout) findView(R.id.lly_status);
        llyStatus.setOnClickListener(onClickListener);
        tvStatus = (TextView) findView(R.id.tv_status);
        seekBar = (SeekBar) findView(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        ivPalette = (ImageView) findView(R.id.iv_palette);
        ivPalette.setOnTouchListener(onPaletteTouchLisener);

        imLighting = (ImageView) findView(R.id.im_lighting);

        // The cast requires the palette drawable to be a BitmapDrawable; the touch handler reads
        // its pixels.
        bitmap = ((BitmapDrawable) ivPalette.getDrawable()).getBitmap();

        // A socket for this device is opened only when the application holds none; its messages
        // come back through EventManager.
        if (MyApplication.getmSocketClient() == null) {
            MyApplication.getContext().startWebSocket(deviceVo.getDeviceNo());
        }
    }

    private void loadData() {
        Type type = new TypeToken<BaseVo<DeviceDetailVo>>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceVo.getDeviceNo());
        // When DataUtil.getLoginMode returns true, nothing is fetched and the controls keep their
        // defaults.
        if (DataUtil.getLoginMode(this)){
            return;
        }
        HttpUtil.getInstance().post("https://api.service.example/api/device/info", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String s, Object object) {
                DialogMaker.dismissProgressDialog();
                if (object == null)
                    return;
                BaseVo<DeviceDetailVo> baseVo = (BaseVo<DeviceDetailVo>) object;
                if (200 == baseVo.getCode()) {
                    if (baseVo.getResult() != null) {
                        deviceDetailVo = baseVo.getResult();
                        updateData();
                    }
                }
            }

            @Override
            public void onError(String s, Exception e) {
                DialogMaker.dismissProgressDialog();
            }
        });
    }

    private void updateData() {
        if (deviceDetailVo == null)
            return;
        // A lamp status of 0 means on; any other value leaves isOpen and the lamp image as they
        // are.
        if (deviceDetailVo.getLampStatus() == 0) {
            isOpen = true;
            imLighting.setImageResource(R.mipmap.ic_lighting_open);
            tvStatus.setText(R.string.str_light_touch_close);
        }
        brightness = deviceDetailVo.getBrightness();
        seekBar.setProgress(deviceDetailVo.getBrightness());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys step brightness by 10 and clamp it to 0 to 100, so 95 becomes 105 and then
        // 100, and 5 becomes -5 and then 0; returning true stops the key from reaching the system.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                brightness += 10;
                if (brightness >= 100) {
                    brightness = 100;
                }
                control(OperationCmd.setBrighten, brightness + "", "");
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                brightness -= 10;
                if (brightness <= 0) {
                    brightness = 0;
                }
                control(OperationCmd.setBrighten, brightness + "", "");
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.iv_right:
                    toLightingSettingActivity();
                    break;
                case R.id.lly_status:
                    // Tapping the status area turns the lamp off when on; when off, it turns the
                    // lamp on with this fixed colour.
                    openOrClose("ff0000");
                    break;
            }
        }
    };

    private void toLightingSettingActivity() {
        LightingSettingActivity.start(this, deviceDetailVo);

    }

    View.OnTouchListener onPaletteTouchLisener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touch coordinates are used directly as bitmap pixel coordinates; the bounds check
            // keeps getPixel from being called outside the bitmap.
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Only the finger lift picks a colour, so a drag across the palette sends a single
            // request.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (x >= 0 && y >= 0 && x < bitmap.getWidth() && y < bitmap.getHeight()) {
                    int pixel = bitmap.getPixel(x, y);
                    int r = Color.red(pixel);
                    int g = Color.green(pixel);
                    int b = Color.blue(pixel);
                    LogUtil.e(TAG, "r=" + r + ",g=" + g + ",b=" + b);
                    // Each channel becomes two hex digits, so r=255, g=0, b=10 gives ff000a.
                    changeColor(String.format("%s%s%s", formatColor(r), formatColor(g), formatColor(b)));
                }
            }

            // Consuming every event, including ACTION_DOWN, is what lets this view receive the
            // later ACTION_UP.
            return true;
        }
    };

    private void changeColor(String rgb) {
        // While the lamp is off, a palette pick turns it on in that colour; while it is on, the
        // pick only changes the colour, and 000000 is sent as ffffff.
        if (!isOpen) {
            openOrClose(rgb);
        } else {
            control(OperationCmd.setColor, "000000".equals(rgb) ? "ffffff" : rgb, "");
        }

    }

    private void openOrClose(String rgb) {
        if (isOpen) {
            control(OperationCmd.close, "", "");
        } else {
            control(OperationCmd.open, rgb, "");
        }
    }

    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A request is sent only when the drag ends, and progress 0 is raised to 1, so
            // dragging to 0 sends brightness 1.
            control(OperationCmd.setBrighten, Math.max(1, seekBar.getProgress()) + "", "");
        }
    };

    /**
     * Operation codes that select both the endpoint suffix in getControlUrl and the request fields
     * in getControlParams.
     */
    private interface OperationCmd {
        int open = 0;// 开燈
        int close = 1;// 关燈
        int setColor = 2;// 设置颜色
        int setBrighten = 3;// 设置亮度
        int smartMode = 4;// 智能模式
    }

    /**
     * Sends one lamp command, but not when DataUtil.getLoginMode returns true. A non-200 code
     * shows the server's message, and a transport error shows a generic failure toast.
     */
    private void control(int operation, String params, String status) {
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(this)){
            return;
        }
        HttpUtil.getInstance().post(getControlUrl(operation), getControlParams(operation, params, status), type, new HttpCallback() {
            @Override
            public void onSuccess(String s, Object object) {
                DialogMaker.dismissProgressDialog();
                if (object == null)
                    return;
                BaseVo baseVo = (BaseVo) object;
                if (200 != baseVo.getCode()) {
                    ToastUtil.showToast(LightingActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String s, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(LightingActivity.this, R.string.str_submit_failure);
            }
        });
    }

    private RequestDataBase getControlParams(int operation, String params, String status) {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceVo.getDeviceNo());
        // Every request carries the device number. open and setColor add the rgb hex string,
        // setBrighten adds brightness, and close adds nothing.
        switch (operation) {
            case OperationCmd.open:
                requestDataBase.put("rgb", params);
                break;
            case OperationCmd.setColor:
                requestDataBase.put("rgb", params);
                break;
            case OperationCmd.setBrighten:
                // Building a brightness request also stores the level in the field; parseInt would
                // throw on a non-number, but every setBrighten caller here builds params from an
                // int.
                brightness = Integer.parseInt(params);
                requestDataBase.put("brightness", params);
                break;
        }
        return requestDataBase;
    }


    private String getControlUrl(int operation) {
        // An operation with no case keeps the empty suffix; setColor, for example, ends the path
        // in setting/color.
        String suffix = "";
        switch (operation) {
            case OperationCmd.open:
                suffix = "open";
                break;
            case OperationCmd.close:
                suffix = "close";
                break;
            case OperationCmd.setBrighten:
                suffix = "brighten";
                break;
            case OperationCmd.setColor:
                suffix = "setting/color";
                break;
        }
        return String.format("https://api.service.example/api/lamp/%s", suffix);
    }

    private void parseData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optInt gives 0 when cmd is missing or is not a number, so such a message is handled
            // like an on report. cmd 3 carries the new level in result.bar, 99 only shows the
            // offline toast, and other values are ignored.
            if (jsonObject.optInt("cmd") == 0) {//开
                isOpen = true;
                tvStatus.setText(R.string.str_light_touch_close);
                imLighting.setImageResource(R.mipmap.ic_lighting_open);
            } else if (jsonObject.optInt("cmd") == 1) {//关
                isOpen = false;
                tvStatus.setText(R.string.str_light_touch_open);
                imLighting.setImageResource(R.mipmap.ic_lighting_close);
            } else if (jsonObject.optInt("cmd") == 3) {//亮度
                JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                seekBar.setProgress(jsonObject1.getInt("bar"));
            } else if (jsonObject.optInt("cmd") == 99) {//离线
                ToastUtil.showToast(this, R.string.str_device_offline);
            }
        } catch (JSONException e) {
            // Malformed messages, and brightness messages without result.bar, are only logged.
            LogUtil.e(TAG, e.toString());
        }
    }

    private String formatColor(int color) {
        // Pads one-digit channels, so 10 gives a and then 0a; since channels run 0 to 255, every
        // colour string is six hex digits.
        String s = Integer.toHexString(color);
        if (s.length() < 2) {
            s = "0" + s;
        }
        return s;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unRegisterListener(onNotifyListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only devices of type 3 stop the socket here, and only on the back key; the title bar's
        // left button calls finish and does not pass through this method.
        if (deviceVo.getType() == 3) {
            MyApplication.getContext().stopWebSocket();
        }
    }

    private EventManager.OnNotifyListener onNotifyListener = new EventManager.OnNotifyListener() {
        @Override
        public void onNotify(Object object, String topic) {
            // Only the webSocketMessage topic is handled, and its payload is cast to the raw JSON
            // string.
            switch (topic) {
                case "webSocketMessage":
                    parseData((String) object);
                    break;
            }
        }
    };
}
