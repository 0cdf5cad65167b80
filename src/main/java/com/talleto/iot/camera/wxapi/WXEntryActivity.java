/*
 * Opened by WeChat with a result intent. handleIntent parses it and calls this handler. The
 * activity then finishes without showing anything. Only SendAuth responses are forwarded, as the
 * whole response object. Requests and other response types are dropped.
 */
package com.talleto.iot.camera.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.syveren.common.util.EventManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页面：WeChat starts it with the answer to LoginActivity's log-in request; the auth answer goes back to
 * LoginActivity as the "wechatLogin" event.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
        // Finishing here means the forwarded event is the activity's only output.
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            EventManager.getInstance().sendEvent(baseResp, "wechatLogin");
        }
    }
}
