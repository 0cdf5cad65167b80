/*
 * Prepares app-wide services and holds state shared across screens. onCreate initializes the image
 * loader and JPush, registers with Xiaomi or OPPO push depending on the device, then initializes
 * the Facebook SDK. The class also keeps a stack of activities that screens add to and finish
 * through. It owns one static WebSocket client for device status, whose messages are rebroadcast
 * through EventManager.
 */
package com.talleto.iot.camera.application;

import android.app.Activity;
import android.os.Build;

import com.facebook.FacebookSdk;
import com.heytap.mcssdk.PushManager;
import com.heytap.mcssdk.callback.PushAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syveren.common.ComApplication;
import com.syveren.common.util.EventManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.Stack;

import cn.jpush.android.api.JPushInterface;

/**
 * @ClassName: MyApplication
 * @Description: 应用入口：图片加载、推送注册、Activity栈、设备状态WebSocket<br>
 */
public class MyApplication extends ComApplication {

    /** 设备状态推送地址；系统属性 ws.server（否则 api.server）设置时，替换其主机和端口（同 HttpUtil） */
    private static final String WEB_SOCKET_URL = "wss://camera-api.example/websocket/";
    /** 小米、OPPO 推送平台给应用的 key */
    private static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID", XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";
    private static final String OPPO_APP_KEY = "YOUR_OPPO_APP_KEY", OPPO_APP_SECRET = "YOUR_OPPO_APP_SECRET";

    /**
     * Set in onCreate; getInstance and getContext return null before then.
     */
    private static MyApplication instance;
    private static WebSocketClient mSocketClient;
    /**
     * Stays empty until OPPO registration succeeds; the SDK's callback writes it.
     */
    public static String oppoRegisterId = "";

    private final Stack<Activity> activityStack = new Stack<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        JPushInterface.init(this);
        // 厂商推送：小米的 regId 由 XiaoMiPushMessageReceiver 保存；OPPO 的存 oppoRegisterId（MainActivity/LoginActivity 读取）
        if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
            MiPushClient.registerPush(this, XIAOMI_APP_ID, XIAOMI_APP_KEY);
        } else if (PushManager.isSupportPush(this)) {
            PushManager.getInstance().register(this, OPPO_APP_KEY, OPPO_APP_SECRET, new PushAdapter() {
                @Override
                public void onRegister(int responseCode, String registerID) {
                    // Only response code 0 counts as success; any other code keeps the earlier
                    // value.
                    if (responseCode == 0) {
                        oppoRegisterId = registerID;
                    }
                }
            });
        }
        // Facebook 登录（LoginActivity 的 LoginManager）需先初始化 SDK；app id 见清单的 com.facebook.sdk.ApplicationId
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static MyApplication getContext() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // Activities are pushed in the order they are added, so the last element is the newest.
        activityStack.add(activity);
    }

    public void finishActivity(Activity activity) {
        // Finishes an activity only if it was still on the stack and is not already finishing, so
        // a second call does nothing.
        if (activity != null && activityStack.remove(activity) && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    public static WebSocketClient getmSocketClient() {
        return mSocketClient;
    }

    /** 连接设备的状态推送，消息以 "webSocketMessage" 事件发出 */
    public void startWebSocket(String deviceNo) {
        // Closes any previous connection first, because only one client is kept.
        stopWebSocket();
        String url = WEB_SOCKET_URL + deviceNo;
        String server = System.getProperty("ws.server", System.getProperty("api.server"));
        if (server != null && !server.isEmpty()) {
            // The server's http prefix becomes ws, and https becomes wss. The default URL's path,
            // which starts at the first slash after the host, is kept with the device number on
            // the end.
            url = server.replaceFirst("^http", "ws") + url.substring(url.indexOf('/', url.indexOf("//") + 2));
        }
        mSocketClient = new WebSocketClient(URI.create(url)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                // Each text message becomes a webSocketMessage event carrying the raw string.
                EventManager.getInstance().sendEvent(message, "webSocketMessage");
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        // connect returns without waiting for the handshake.
        mSocketClient.connect();
    }

    public void stopWebSocket() {
        if (mSocketClient != null) {
            // Cleared so that getmSocketClient reports no client afterwards.
            mSocketClient.close();
            mSocketClient = null;
        }
    }
}
