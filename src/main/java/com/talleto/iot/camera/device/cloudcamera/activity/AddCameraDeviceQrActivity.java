/*
 * Shows a QR code that carries the Wi-Fi name, password, this phone's IP and a random port, so a
 * camera can scan it and join the network. A background thread listens on that UDP port and reads
 * the device's address, hardware id and uid from its reply packets. Once enough packets arrive it
 * starts a 200-second countdown screen on the UI thread. Every fifth tick the countdown checks for
 * the captured ids, then either opens the success screen directly or binds the device over HTTP;
 * when time runs out it opens the failure screen. The receiver thread writes mDeviceNo and mUid
 * and the timer reads them, while isReceive and udpServerSocket let stopSend end the thread.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.devicenetworkaccess.DevioceConnectionFailed;
import com.talleto.iot.camera.family.model.RoomVo;
import com.talleto.iot.camera.login.model.PositionVo;
import com.talleto.iot.camera.util.CustomDialogUtil;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.iot.camera.view.CircularProgressView;
import com.talleto.p2p.utils.Utils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddCameraDeviceQrActivity extends BaseActivity {
    /**
     * Enlarged QR overlay; it is shown and hidden in turn with wLyAddDevcieQr when either QR image
     * is tapped.
     */
    private RelativeLayout wRlQr;
    private ImageView wRlImQr;
    /**
     * Main QR layout, hidden for good once the countdown screen (wLyInquireNet) is shown.
     */
    private LinearLayout wLyAddDevcieQr;
    private RelativeLayout wLyInquireNet;
    private ImageView wImQr;//二维码
    private boolean isSelect = false;
    private TextView wTvSecond;//第几秒
    private TextView wTvTitle;//标题
    private TextView wTvBack;//返回
    private TextView wTvNetworkConnectionHint;//连网提示

    /**
     * Set by the UDP thread after enough valid packets and read by the countdown; while it and
     * mDeviceNo are null the countdown keeps waiting.
     */
    private String mUid;
    private String mDeviceNo;

    //获取到的WiFi名称
    private String mWifiName;

    //获取到的WiFi密码
    private String mWifiPassword;

    //配置类型
    private String mConfigType;
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    private CircularProgressView wImCircularProgress;
    private boolean isStartCountdown = false;
    private boolean isReceive = false;
    private CountDownTimer wCountDownTimer;//连网倒计时
    /**
     * Used twice: as the number of valid UDP packets needed before the ids are accepted, and as
     * the number of countdown ticks between checks for those ids.
     */
    private static final int REPLY_BYTE_CONFIRM_TIMES = 5;
    private List<RoomVo> mRoomVoList;
    private Long mRoomId;

    /**
     * Keeps the screen on while the camera scans the code and connects, then builds the views and
     * data through initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camera_device_qr);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
    }


    /**
     * Finds the views, attaches the shared click listener, then calls initData, which starts the
     * UDP receiver and draws the QR codes.
     */
    @Override
    public void initView() {
        wTvBack = (TextView) findViewById(R.id.tv_left);
        wTvBack.setOnClickListener(onClickListener);
        wTvTitle = (TextView) findViewById(R.id.tv_title);
        wTvTitle.setText(getString(R.string.my_qr));

        wRlQr = (RelativeLayout) findViewById(R.id.rl_qr);
        wRlImQr = (ImageView) findViewById(R.id.rl_im_qr);
        wRlImQr.setOnClickListener(onClickListener);
        wImQr = (ImageView) findViewById(R.id.im_qr);
        wImQr.setOnClickListener(onClickListener);

        TextView btn_next_step = (TextView) findViewById(R.id.btn_next_step);
        btn_next_step.setOnClickListener(onClickListener);

        TextView wTvOperationTips = (TextView) findViewById(R.id.tv_operation_tips);
        wTvOperationTips.setOnClickListener(onClickListener);

        wTvNetworkConnectionHint = (TextView) findViewById(R.id.tv_network_connection_hint);

        wLyAddDevcieQr = (LinearLayout) findViewById(R.id.ly_add_devcie_qr);
        wLyInquireNet = (RelativeLayout) findViewById(R.id.ly_inquire_net);

        TextView btn_cancel_connections = (TextView) findViewById(R.id.btn_cancel_connections);
        wTvSecond = (TextView) findViewById(R.id.tv_second);
        btn_cancel_connections.setOnClickListener(onClickListener);

        wImCircularProgress = (CircularProgressView) findViewById(R.id.im_circular_progress);
        //初始化数据
        initData();
    }

    /**
     * Reads the Wi-Fi details from the launch intent, picks a port, starts listening on it, then
     * renders the same QR content at two sizes.
     */
    @Override
    public void initData() {
        //屏幕宽度，用于计算二维码尺寸
        int width = getWindowManager().getDefaultDisplay().getWidth();

        //获取到的WiFi名称
        mWifiName = getIntent().getStringExtra("SYSTEM_CONNECT_WIFI_NAME");
        //获取到的WiFi密码
        mWifiPassword = getIntent().getStringExtra("SYSTEM_WIFI_PASSWORD");
        // An empty password is swapped for a fixed fallback so the QR field is never blank; a
        // missing extra stays null. The success paths check for this fallback and save an empty
        // password instead.
        if ("".equals(mWifiPassword)) {
            mWifiPassword = "wifi123456789a";
        }
        //IP地址
        String mIpAddress = getIntent().getStringExtra("SYSTEM_WIFI_IPADDRESS");

        //配置类型
        mConfigType = getIntent().getStringExtra("CONFIG_TYPE");
        // Math.random()*19+81 falls in [81, 100), so the cast gives 81..99 and the port is "8081"
        // to "8099"; for example 0.5 gives 90.5, then 90, then "8090".
        String port = "80" + (int) (Math.random() * 19 + 81);
        String format = "WIFI:T:WPA;S:%s;P:%s;IP:%s;PORT:%s;";//二维码内容格式
        String str = String.format(format, mWifiName, mWifiPassword, mIpAddress, port);
        //日志中隐藏WiFi密码
        String logStr = String.format(format, mWifiName, "***", mIpAddress, port);
        Log.d("str----------------->", logStr);
        //启动UDP接收
        startUdpServerSocket(port);

        Log.e("str", logStr);
        // Small code is screen width minus 166 and the enlarged overlay is width minus 50; on a
        // 1080-pixel-wide screen that is 914 and 1030 pixels.
        wImQr.setImageBitmap(createQRCode(str, width - 166, width - 166, null));
        wRlImQr.setImageBitmap(createQRCode(str, width - 50, width - 50, null));
    }

    /**
     * @param Context     上下文
     * @param mWifiName   wifi名字
     * @param mPassword   wifi密码
     * @param mIpAddress  ipa地址
     * @param mConfigType 配置类型
     */
    public static void start(Context Context, String mWifiName, String mPassword, String mIpAddress, String mConfigType) {
        Intent intent = new Intent(Context, AddCameraDeviceQrActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("SYSTEM_CONNECT_WIFI_NAME", mWifiName);
        intent.putExtra("SYSTEM_WIFI_PASSWORD", mPassword);
        intent.putExtra("SYSTEM_WIFI_IPADDRESS", mIpAddress);
        intent.putExtra("CONFIG_TYPE", mConfigType);

        Context.startActivity(intent);
    }

    /**
     * 生成带logo的二维码图案
     *
     * @param url        要转换的地址或字符串,可以是中文
     * @param widthPix   二维码宽度
     * @param heightPix  二维码高度
     * @param logoBitmap logo图片，可为null
     * @return 二维码图片，内容为空或生成失败时返回null
     */
    public Bitmap createQRCode(String url, int widthPix, int heightPix, Bitmap logoBitmap) {
        // An empty or null string gives null, so the ImageView just receives a null bitmap.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        int halfW = widthPix / 2;
        int halfH = heightPix / 2;

        // Scales the logo so that it is at most one fifth of the code in each direction, keeping
        // its aspect ratio; a 500-pixel code with a 200-pixel-wide logo gives sx = 500/5/200 =
        // 0.5.
        if (logoBitmap != null) {
            Matrix m = new Matrix();
            float sx = (float) 1 * widthPix / 5 / logoBitmap.getWidth();
            float sy = (float) 1 * heightPix / 5 / logoBitmap.getHeight();
            float scale = Math.min(sx, sy);
            m.postScale(scale, scale);//设置缩放信息
            //将logo图片按martix设置的信息缩放
            logoBitmap = Bitmap.createBitmap(logoBitmap, 0, 0, logoBitmap.getWidth(),
                    logoBitmap.getHeight(), m, true);
        }

        // Without a logo, width and height stay 0, so the logo branch in the pixel loop can never
        // match and every pixel comes from the matrix.
        int width = 0;
        int height = 0;
        if (logoBitmap != null) {
            width = logoBitmap.getWidth();
            height = logoBitmap.getHeight();
            // Top-left corner that centres the logo; a 100-pixel logo on a 500-pixel code starts
            // at (500-100)/2 = 200.
            halfW = (widthPix - width) / 2;
            halfH = (heightPix - height) / 2;
        }

        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");  //设置字符编码
        // Low error correction keeps the code's modules as large as possible, but it also leaves
        // little room for a logo to cover modules.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);        //设置二维码内容的容错性
        // Zero margin removes the quiet zone, so the image edge is the code edge and any white
        // border must come from the layout.
        hints.put(EncodeHintType.MARGIN, 0); //设置二维码边距

        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            // Row-major ARGB buffer: pixel (x, y) sits at index y*widthPix + x, which is the
            // layout setPixels expects with stride widthPix.
            int[] pixels = new int[widthPix * heightPix];

            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (x >= halfW && x < halfW + width && y >= halfH && y < halfH + height) {
                        int pixel = logoBitmap.getPixel(x - halfW, y - halfH);
                        // A fully transparent logo pixel (value 0) shows the QR module beneath it,
                        // so only the logo's opaque parts hide the code.
                        if (pixel == 0) {
                            if (bitMatrix.get(x, y)) {
                                pixel = 0xff000000;
                            } else {
                                pixel = 0xffffffff;
                            }
                        }
                        pixels[y * widthPix + x] = pixel;//添加logo图片
                    } else {
                        //这里是二维码每个点的填充
                        if (bitMatrix.get(x, y)) {
                            pixels[y * widthPix + x] = 0xff000000;
                        } else {
                            pixels[y * widthPix + x] = 0xffffffff;
                        }
                    }
                }
            }

            //生成图片
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);

            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            return bitmap;
        } catch (WriterException e) {
            // Encoding failure is only printed, and the method falls through to return null.
            System.out.print(e);
        }
        return null;
    }

    /**
     * Written by the receiver thread and closed from stopSend on the UI thread; the thread sets it
     * back to null after its own close.
     */
    private DatagramSocket udpServerSocket;//UDP服务端

    /**
     * 启动UDP接收
     *
     * @param port 监听端口
     */
    private void startUdpServerSocket(final String port) {
        isReceive = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte receiveBuffer[] = new byte[15000];
                String _uid = null, _deviceNo = null, _ipAddr = null;
                try {
                    // If the port cannot be bound, the SocketException goes to the outer catch and
                    // the thread ends without receiving anything, so only the countdown timeout
                    // will move the screen on.
                    udpServerSocket = new DatagramSocket(Integer.parseInt(port));
                    // One packet and buffer are reused for every receive, so getData always
                    // returns the same 15000-byte array, holding the latest packet at its start.
                    DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
                    byte[] receivedBuff = null;
                    int sendNum = 0;
                    // Closing the socket from stopSend makes the blocked receive throw a
                    // SocketException, which the inner catch handles; the loop then sees isReceive
                    // false and exits.
                    while (isReceive) {
                        try {
                            udpServerSocket.receive(receivePacket);
                            receivedBuff = receivePacket.getData();
                            if (receivedBuff[0] == 0) {
                                if (receivePacket.getLength() >= 40) {//已排除干扰包，继续其他处理
                                    Log.e("data", Utils.byteToHexString(receivedBuff, " "));
                                    byte preambleBuff[] = new byte[16];//IP字段
                                    System.arraycopy(receivedBuff, 1, preambleBuff, 0, preambleBuff.length);
                                    byte macBuff[] = new byte[8];//mac字段
                                    System.arraycopy(receivedBuff, 17, macBuff, 0, macBuff.length);
                                    byte uuidBuff[] = new byte[20];//uuid字段
                                    System.arraycopy(receivedBuff, 25, uuidBuff, 0, uuidBuff.length);
                                    String macStr = Utils.bytesToHexString(macBuff);
                                    String ipAddr = Utils.toString(preambleBuff);
                                    String uuidStr = new String(uuidBuff);

                                    Log.e(" ip:", ipAddr + " deviceNo:" + macStr + " uid:" + uuidStr);
                                    // Each parsed packet overwrites the held values, so after five
                                    // packets the ids come from the latest one.
                                    sendNum++;
                                    _deviceNo = macStr;
                                    _uid = uuidStr;
                                    _ipAddr = ipAddr;
                                }
                                // This check sits outside the length test, so a short packet with
                                // a leading 0 does not add to the count but still triggers the
                                // check once five valid packets have been counted.
                                if (sendNum >= REPLY_BYTE_CONFIRM_TIMES) {//达到约定的接收包次数
                                    Log.d("接收成功", _deviceNo + "/" + _uid + "/" + _ipAddr);

                                    mDeviceNo = _deviceNo;
                                    mUid = _uid;

                                    // Views may only be changed on the UI thread.
                                    // CountDownTimerPage ignores repeat calls, so this does
                                    // nothing if the user already pressed next step.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            wTvNetworkConnectionHint.setText(getString(R.string.networing_context_prompt));
                                            CountDownTimerPage();
                                        }
                                    });
                                    // Leaves the loop after the fifth valid packet, so the socket
                                    // is closed and later replies are ignored.
                                    break;
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    udpServerSocket.close();
                    udpServerSocket = null;
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wCountDownTimer != null) {
            wCountDownTimer.cancel();
        }
        P2PUtil.stopP2PClient();
        stopSend();
    }

    /**
     * Clears the loop flag and closes the socket to unblock a waiting receive; it may be called
     * more than once, from the countdown, the back dialog and onDestroy.
     */
    public void stopSend() {
        isReceive = false;
        if (udpServerSocket != null) udpServerSocket.close();
    }


    /**
     * Posts the device ids, time zone, default name and location to the bind endpoint. City, lat
     * and lon start as placeholders and are replaced when a stored position exists.
     */
    private void bindDevice(String deviceNo, String uid) {
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceNo);
        requestDataBase.put("deviceNo", deviceNo);
        requestDataBase.put("uid", uid);
        requestDataBase.put("timeZone", TimeZone.getDefault().getID());
        requestDataBase.put("deviceName", getString(R.string.network_camera));
        requestDataBase.put("city", "未知");
        requestDataBase.put("lat", "0");
        requestDataBase.put("lon", "0");
        PositionVo position = DataUtil.getInstance().getPosition(this);
        if (position != null) {
            requestDataBase.put("city", position.getCity());
            requestDataBase.put("lat", position.getLatitude());
            requestDataBase.put("lon", position.getLongitude());
        }
        requestDataBase.put("configType", 4);
        DialogMaker.showProgressDialog(AddCameraDeviceQrActivity.this, getString(R.string.str_submitting));
        // In this login mode no request is sent, and the progress dialog shown just before is
        // dismissed right away.
        if (DataUtil.getLoginMode(AddCameraDeviceQrActivity.this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://api.example/api/device/bind", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object response) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) response;
                // Code 200 saves the Wi-Fi password, or an empty one when the fallback was used,
                // and opens the success screen. Code 1008 closes this screen and opens the
                // add-failed screen with the server message. Any other code only shows that
                // message in a toast.
                if (200 == baseVo.getCode()) {
                    //连网成功，保存WiFi密码
                    if (mWifiPassword.equals("wifi123456789a")) {
                        DataUtil.saveWifiPassword(AddCameraDeviceQrActivity.this, mWifiName, "");
                    } else {
                        DataUtil.saveWifiPassword(AddCameraDeviceQrActivity.this, mWifiName, mWifiPassword);
                    }
                    CloudCameraConnectionSucceedActivity.start(AddCameraDeviceQrActivity.this, deviceNo);
                } else if (1008 == baseVo.getCode()) {//添加失败
                    AddCameraDeviceQrActivity.this.finish();
                    CloudCameraAddDeviceFailActivity.start(AddCameraDeviceQrActivity.this, deviceNo, baseVo.getMessage(), mConfigType);
                } else {
                    ToastUtil.showToast(AddCameraDeviceQrActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, java.lang.Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(AddCameraDeviceQrActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * One listener serves every clickable view. The two QR images toggle the enlarged overlay,
     * back and cancel go through onBackPressed, next step starts the countdown without waiting for
     * UDP replies, and the tips text opens a help dialog.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.im_qr:
                    wRlQr.setVisibility(View.VISIBLE);
                    wLyAddDevcieQr.setVisibility(View.GONE);
                    break;
                case R.id.rl_im_qr:
                    wRlQr.setVisibility(View.GONE);
                    wLyAddDevcieQr.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_left:
                case R.id.btn_cancel_connections:
                    onBackPressed();
                    break;
                case R.id.btn_next_step:
                    CountDownTimerPage();
                    break;
                case R.id.tv_operation_tips:
                    CustomDialogUtil.customDialog(AddCameraDeviceQrActivity.this, getString(R.string.router_to_power) + "\n\n" + getString(R.string.rest_device), getString(R.string.indicator_light_red_and_blue));
                    break;
            }
        }
    };

    /**
     * Asks before leaving the connecting screen; on confirm it cancels the countdown, stops the
     * receiver and opens the setup screen with config type "4".
     */
    public void backDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_prompt)
                .setMessage(R.string.networing_exit_prompt_context)
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (wCountDownTimer != null) {
                            wCountDownTimer.cancel();
                        }
                        stopSend();

                        CloudCameraSetoutActivity.start(AddCameraDeviceQrActivity.this, "4");
                    }
                })
                .show();
    }

    /**
     * Counts countdown ticks since the last check for device ids; it resets to 0 at each check.
     */
    private int tickCount = 0;

    /**
     * 二维码连网倒计时
     */
    private void CountDownTimerPage() {
        if (!isStartCountdown) {
            isStartCountdown = true;
            wLyAddDevcieQr.setVisibility(View.GONE);
            wTvBack.setVisibility(View.GONE);
            wTvTitle.setText(getString(R.string.connecting_device));
            wLyInquireNet.setVisibility(View.VISIBLE);
            wTvNetworkConnectionHint.setText(getString(R.string.networing_context_prompt2));

            wCountDownTimer = new CountDownTimer(200000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Elapsed seconds are 200 minus the whole seconds left; the first tick, at
                    // about 199999 ms left, shows 1.
                    wTvSecond.setText(String.format(getString(R.string.connection_timing), (200 - millisUntilFinished / 1000) + ""));
                    // Progress runs 0 to 100 over 200 seconds, one percent per 2000 ms; with
                    // 100000 ms left it is 100 - 50 = 50.
                    wImCircularProgress.setProgress((int) (100 - millisUntilFinished / 2000));

                    tickCount++;
                    if (tickCount >= REPLY_BYTE_CONFIRM_TIMES) {//每隔5次计时检查一次设备信息
                        tickCount = 0;
                        // Once both ids are known, receiving and ticking stop before the next
                        // step, so this branch runs at most once.
                        if (mDeviceNo != null && mUid != null) {
                            stopSend();
                            wCountDownTimer.cancel();

                            // In this login mode there is no bind call; the password is saved as
                            // in bindDevice and the success screen gets both the device number and
                            // uid.
                            if (DataUtil.getLoginMode(AddCameraDeviceQrActivity.this)) {
                                //连网成功，保存WiFi密码
                                if (mWifiPassword.equals("wifi123456789a")) {
                                    DataUtil.saveWifiPassword(AddCameraDeviceQrActivity.this, mWifiName, "");
                                } else {
                                    DataUtil.saveWifiPassword(AddCameraDeviceQrActivity.this, mWifiName, mWifiPassword);
                                }
                                CloudCameraConnectionSucceedActivity.start(AddCameraDeviceQrActivity.this, mDeviceNo, mUid);
                                return;
                            }

                            bindDevice(mDeviceNo, mUid);
                        }
                    }
                }

                // Called when 200 seconds pass with no ids found or while the bind call is still
                // pending; closes this screen and opens the connection-failed screen.
                public void onFinish() {
                    AddCameraDeviceQrActivity.this.finish();
                    DevioceConnectionFailed.start(AddCameraDeviceQrActivity.this, mConfigType);
                }
            }.start();
        }
    }

    @Override
    public void onBackPressed() {
        if (wLyInquireNet.getVisibility() == View.VISIBLE) {
            backDialog();
        } else if (wRlQr.getVisibility() == View.VISIBLE) {
            wRlQr.setVisibility(View.GONE);
            wLyAddDevcieQr.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }
}
