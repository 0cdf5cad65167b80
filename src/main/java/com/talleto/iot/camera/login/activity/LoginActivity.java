/*
 * Signs a user in by account and password, by WeChat authorization or by Facebook. On success it
 * stores the returned user and token and opens MainActivity. onResume picks a push registration id
 * and a remark from the device brand, and every login request sends them with the credentials. All
 * three entry points build a RequestDataBase and converge on login(RequestDataBase, int). Its
 * loginType (0 password, 2 WeChat, 3 Facebook) decides whether the progress dialog is shown,
 * whether a WeChat user without a phone is sent to binding, and what is saved. WeChat results
 * arrive through EventManager, and Facebook results through callbackManager via onActivityResult.
 */
package com.talleto.iot.camera.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.syveren.common.ComApplication;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.AppManager;
import com.syveren.common.util.AppUtil;
import com.syveren.common.util.EventManager;
import com.syveren.common.util.PreferencesUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.StrUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.ClearableEditText;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.heytap.mcssdk.PushManager;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.application.MyApplication;
import com.talleto.iot.camera.login.model.UserVo;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.receiver.JuYiHmsMessageServices;
import com.talleto.iot.camera.receiver.XiaoMiPushMessageReceiver;
import com.talleto.iot.camera.util.CustomToast;
import com.talleto.iot.camera.util.DataUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 登陆页面
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();//获取当前类的简写名
    private TextView tvLogin;
    private ClearableEditText etAccount;
    private EditText etPwd;
    private TextView tvForgotPwd;
    private ImageView ivSee;
    private ImageView ivWechat;
    private ImageView ivFacebook;
    /**
     * Push registration id chosen in onResume and possibly overwritten later by the Huawei token
     * thread; when it is empty, each login request falls back to the current JPush id.
     */
    private String pushId;
    /**
     * Sent as the request's remark: the lowercased device brand, or "android" whenever the JPush
     * id is used as the fallback.
     */
    private String remark;
    /**
     * Created in initFacebook before any Facebook login can start, and fed every activity result
     * in onActivityResult; without that forwarding the Facebook callbacks never fire.
     */
    private CallbackManager callbackManager;

    private IWXAPI iwxapi;
    private EventManager.OnNotifyListener onNotifyListener;

    boolean isLoggedIn;


    /**
     * SINGLE_TOP|CLEAR_TOP reuses an instance already on the stack and closes the activities above
     * it, instead of stacking a second copy.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setStatusBarLightMode(this, true);
        setContentView(R.layout.activity_login);
        // initData runs before initView so the Facebook callback, the WeChat API and the event
        // listener exist before any button can be clicked.
        initData();
        initView();
    }

    @Override
    public void initView() {
        etAccount = (ClearableEditText) findView(R.id.et_account);
        etPwd = (EditText) findView(R.id.et_pwd);
        //控制用户名和密码框的字符长度
        etAccount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        etAccount.addTextChangedListener(textWatcher);
        etPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        etPwd.addTextChangedListener(textWatcher);

        tvLogin = (TextView) findView(R.id.tv_login);
        tvLogin.setOnClickListener(onClickListener);
        tvForgotPwd = (TextView) findView(R.id.tv_forgot_pwd);
        tvForgotPwd.setOnClickListener(onClickListener);
        ivSee = (ImageView) findView(R.id.iv_see);
        ivSee.setOnClickListener(onClickListener);
        ivWechat = (ImageView) findView(R.id.iv_wechat);
        ivFacebook = (ImageView) findView(R.id.iv_facebook);
        ivWechat.setOnClickListener(onClickListener);
        ivFacebook.setOnClickListener(onClickListener);

        // Prefills the account only when the last successful login was type "0" (account and
        // password), placing the cursor after the text; after a WeChat or Facebook login the field
        // stays empty.
        if ("0".equals(AccountUtil.getInstance().getLoginType(this))) {
            etAccount.setText(StrUtil.nullToStr(AccountUtil.getInstance().getHistoryAccount(this)));
            etAccount.setSelection(StrUtil.nullToStr(AccountUtil.getInstance().getHistoryAccount(this)).length());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Defaults remark to the lowercased brand; the branches below replace it with "android"
        // whenever they fall back to the JPush id.
        remark = Build.BRAND.toLowerCase();
        if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {//小米手机
            pushId = XiaoMiPushMessageReceiver.mXiaoMiRegId;
            if (pushId != null) {
                Log.i("小米RegisterID--------》:", pushId);

            }
        } else if (PushManager.isSupportPush(this)){//oppo 和极光
            // Joins both ids with a comma, e.g. JPush "abc" and OPPO "xyz" give "abc,xyz"; a null
            // OPPO id is appended as the text "null" by string concatenation.
            pushId =  JPushInterface.getRegistrationID(this) + "," + MyApplication.oppoRegisterId ;
            Log.d("oppo和极光RegisterID-----》", pushId);

        } else if (Build.BRAND.equalsIgnoreCase("HONOR") ||
                Build.BRAND.equalsIgnoreCase("HUAWEI")||
                Build.BRAND.equalsIgnoreCase("Huawei")) {//honor\huawei 华为
            //申请华为推送token
            //华为手机走这里，获取华为RegisterID。
            getHuaWeiToken();

        } else {//其他厂商手机都走极光id
            pushId = JPushInterface.getRegistrationID(this);
            remark = "android";
            Log.d("其他手机厂商RegisterID-----》", pushId);
        }

        // One check covers a null Xiaomi id, a Huawei token still pending and an empty JPush id;
        // in each case JPush supplies the id and remark becomes "android".
        if (TextUtils.isEmpty(pushId)) {//如果pushId为空了则请求极光id
            pushId = JPushInterface.getRegistrationID(this);
            remark = "android";
        }
    }

    private void getHuaWeiToken() {

        // getToken blocks, so it runs on a background thread, and pushId and remark are written
        // from that thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    String appId = AGConnectServicesConfig.fromContext(LoginActivity.this).getString("client/app_id");
                    String subjectId = "HCM";
                    String token = HmsInstanceId.getInstance(LoginActivity.this).getToken(appId, subjectId);
                    pushId = token;
                    // An empty token falls back to the id held by JuYiHmsMessageServices, which
                    // may itself be null; on ApiException pushId keeps whatever value onResume
                    // left.
                    if (TextUtils.isEmpty(token)) {
                        pushId = JuYiHmsMessageServices.mHuaWeiToken;
                    }
                    if (pushId != null) {
                        Log.i("华为RegisterID------》:", pushId );
                        remark = Build.BRAND.toLowerCase();
                    }

                } catch (ApiException e) {
                    Log.e(TAG, "get token failed, " + e);
                }
            }
        }.start();




        // Turning push on is independent of the token request and only logs its outcome.
        HmsMessaging.getInstance(this).turnOnPush().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.i(TAG, "turnOnPush Complete");
                }else {
                    Log.e(TAG, "turnOnPush failed: ret=" + task.getException().getMessage());
                }
            }
        });
    }

    @Override
    public void initData() {
        initFacebook();
        initWXAPI();
        initOnNotifyListener();
    }

    /**
     * Asks the Graph API for the signed-in user's profile; the callback uses only id and name,
     * sent as openId and userName of a type 3 login. The progress dialog opened in initFacebook's
     * onSuccess stays up until login's callback dismisses it.
     */
    public void getFacebookLoginInfo(AccessToken loginResult) {

        GraphRequest request = GraphRequest.newMeRequest(
                loginResult,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object != null) {
                            String id = object.optString("id");                // Facebook_id
                            String name = object.optString("name");           // 姓名
                            String gender = object.optString("gender");          // 性别
                            String email = object.optString("email");            // 邮箱
                            String icon = object.optJSONObject("picture").optJSONObject("data").optString("url"); // 头像
                            String lle = object.optString("lle");                // 地区
                            //登录接口
                            login(id, 3, name);
                        }
                    }
                });
        // The fields parameter names every profile field requested; the callback reads only some
        // of them.
        Bundle parameters = new Bundle();
        parameters.putString("fields",
                "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void initOnNotifyListener() {
        // Receives the WeChat authorization response posted under type "wechatLogin". errCode 0
        // means success, and its code is sent as openId of a type 2 login; other error codes and
        // event types are ignored.
        onNotifyListener = new EventManager.OnNotifyListener() {
            @Override
            public void onNotify(Object data, String type) {
                switch (type) {
                    case "wechatLogin":
                        SendAuth.Resp baseResp = (SendAuth.Resp) data;
                        if (baseResp.errCode == 0) {
                            String wxCode = baseResp.code;
                            login(wxCode, 2, null);
                        }
                        break;
                }
            }
        };
        // Unregistered in onDestroy, because this anonymous listener holds a reference to the
        // activity.
        EventManager.getInstance().registerListener(onNotifyListener);
    }

    private void initWXAPI() {
        // The same app id is passed to createWXAPI and registerApp before any request is sent
        // through iwxapi.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void initFacebook() {
        callbackManager = CallbackManager.Factory.create();
        // onSuccess already shows the progress dialog here, which is why login(RequestDataBase,
        // int) skips it for type 3.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        DialogMaker.showProgressDialog(LoginActivity.this, getString(R.string.str_logining));
                        getFacebookLoginInfo(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(LoginActivity.this, getString(R.string.facebook_cancel_login), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Requests user-info authorization from the installed WeChat app; the result comes back later
     * through EventManager to the listener from initOnNotifyListener, not as a return value.
     */
    private void wechat() {
        if (!iwxapi.isWXAppInstalled()) {
            Toast.makeText(getApplicationContext(), getString(R.string.str_sys_not_wechat), Toast.LENGTH_SHORT).show();
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        iwxapi.sendReq(req);
    }

    /**
     * 忘记密码页面
     */
    private void forgotPwd() {
        // The mode string selects NewRegisterOrBindingActivity's flow; this class passes "1" here,
        // "0" for register and "2" for phone binding.
        NewRegisterOrBindingActivity.start(this, "1");
    }

    /**
     * 注册页面
     */
    private void register() {
        NewRegisterOrBindingActivity.start(this, "0");
    }

    private void toMainActivity() {
        // Closes the entry screen as well, so it is not left beneath MainActivity on the back
        // stack.
        AppManager.finishActivity(LoginActivityFirst.class);
        MainActivity.start(this);
        finish();
    }

    /**
     * 登陆流程
     */
    private void login() {

        // The account is trimmed, but the password is sent exactly as typed.
        final String account = etAccount.getEditableText().toString().trim();
        final String password = etPwd.getEditableText().toString();
        final RequestDataBase base = new RequestDataBase(this);
        base.put("loginName", account);
        base.put("password", password);

        if (TextUtils.isEmpty(pushId)) {
            base.put("pushId", JPushInterface.getRegistrationID(this));
        } else {
            base.put("pushId", pushId);
        }
        base.put("remark", remark);

        login(base, 0);
    }

    /**
     * Third-party login: openId is the WeChat code (type 2) or the Facebook id (type 3), and
     * userName is added only for type 3. A null openId shows a toast and sends no request.
     */
    private void login(String openId, int loginType, String userName) {
        RequestDataBase base = new RequestDataBase(this);
        base.put("openId", openId);
        base.put("loginType", loginType);
        if (TextUtils.isEmpty(pushId)) {
            base.put("pushId", JPushInterface.getRegistrationID(this));
        } else {
            base.put("pushId", pushId);
        }
        if (loginType == 3 && userName != null) {
            base.put("userName", userName);
        }
        base.put("remark", remark);
        if (openId == null) {
            ToastUtil.showToast(LoginActivity.this,"参数获取有误，请重新登陆");
        } else {
            login(base, loginType);
        }
    }

    /**
     * Shared request for all login types. Type 3 skips showing the progress dialog because the
     * Facebook callback already opened it; both response paths dismiss it.
     */
    private void login(RequestDataBase base, int loginType) {
        if (loginType != 3) {
            DialogMaker.showProgressDialog(this, getString(R.string.str_logining));
        }
        Type typeOf = new TypeToken<BaseVo<UserVo>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.example/api/user/login", base, typeOf, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object data) {
                DialogMaker.dismissProgressDialog();
                final BaseVo<UserVo> userVo = (BaseVo<UserVo>) data;
                // Code 200 means success; any other code shows the server's message and stays on
                // this screen.
                if (200 == userVo.getCode()) {
                    final UserVo user = userVo.getResult();
                    // Guest mode is cleared and the push id and token are stored before the
                    // branch, so a WeChat user sent to phone binding already holds a token.
                    DataUtil.setLoginMode(LoginActivity.this, false);
                    AccountUtil.getInstance().savePushID(LoginActivity.this, pushId);
                    PreferencesUtil.putString(ComApplication.getContext() , "token" , user.getToken());
                    // A WeChat login whose user has no phone opens the binding flow (mode "2") and
                    // keeps this screen open; user data, history account and login type are saved
                    // only on the other path.
                    if (TextUtils.isEmpty(user.getPhone()) && loginType == 2) {
                        NewRegisterOrBindingActivity.start(LoginActivity.this, "2");
                    } else {
                        DataUtil.getInstance().saveUserData(LoginActivity.this, user);
                        // Saves the account field's text even after a third-party login; initView
                        // shows it only when the saved type is "0".
                        AccountUtil.getInstance().saveHistoryAccount(LoginActivity.this, etAccount.getText().toString());
                        AccountUtil.getInstance().saveLoginType(LoginActivity.this, String.valueOf(loginType));
                        AccountUtil.getInstance().login(LoginActivity.this);
                        toMainActivity();
                    }
                } else {
                    ToastUtil.showToast(LoginActivity.this, userVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(LoginActivity.this, R.string.str_login_failure);
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_login:
                    // Both fields must hold at least one character before a request is sent.
                    if (etAccount.getText().toString().length() < 1 || etPwd.getText().toString().length() < 1) {
                        CustomToast.showToast(LoginActivity.this, getString(R.string.btn_logn_hint));
                    } else {
                        login();
                    }
                    break;
                case R.id.tv_register:
                    register();
                    break;
                case R.id.tv_forgot_pwd:
                    forgotPwd();
                    break;
                case R.id.iv_see:
                    // Selected means the password is shown in plain text; changing the
                    // transformation resets the cursor, so it is moved back to the end.
                    ivSee.setSelected(!ivSee.isSelected());
                    if (ivSee.isSelected()) {
                        etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    etPwd.setSelection(etPwd.getText().length());
                    break;
                case R.id.iv_wechat:
                    wechat();
                    break;
                case R.id.iv_facebook:
                    // Facebook login runs in its own activity; its result returns through
                    // onActivityResult to callbackManager.
                    LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile"));
                    break;
                case R.id.tv_left://退出当前页面
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding every result lets the Facebook SDK finish a login and call the callback
        // registered in initFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops EventManager from delivering WeChat results to a destroyed screen.
        EventManager.getInstance().unRegisterListener(onNotifyListener);
    }

    /**
     * Takes a View so a layout can bind it as a click handler by name; it only closes the screen.
     */
    public void finish(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
