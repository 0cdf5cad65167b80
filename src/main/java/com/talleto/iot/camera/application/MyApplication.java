package com.talleto.iot.camera.application;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syveren.common.ComApplication;
import com.syveren.common.util.EventManager;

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

    /** 设备状态推送地址；系统属性 api.server 设置时，替换其主机和端口（同 HttpUtil） */
    private static final String WEB_SOCKET_URL = "wss://camera-api.example/websocket/";

    private static MyApplication instance;
    private static WebSocketClient mSocketClient;
    public static String oppoRegisterId = "";

    private final Stack<Activity> activityStack = new Stack<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        JPushInterface.init(this);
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
        activityStack.add(activity);
    }

    public void finishActivity(Activity activity) {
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
        stopWebSocket();
        String url = WEB_SOCKET_URL + deviceNo;
        String server = System.getProperty("api.server");
        if (server != null && !server.isEmpty()) {
            url = server.replaceFirst("^http", "ws") + url.substring(url.indexOf('/', url.indexOf("//") + 2));
        }
        mSocketClient = new WebSocketClient(URI.create(url)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                EventManager.getInstance().sendEvent(message, "webSocketMessage");
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        mSocketClient.connect();
    }

    public void stopWebSocket() {
        if (mSocketClient != null) {
            mSocketClient.close();
            mSocketClient = null;
        }
    }
}
