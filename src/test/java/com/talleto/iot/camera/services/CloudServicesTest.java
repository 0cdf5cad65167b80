/*
 * Walks three paid-service flows through Robolectric, starting from the main screen. It checks
 * each screen's text and the state the backend fixture records after each step: cloud storage from
 * a camera's live view, value-added detection from the My tab, and the 4G flow card from the
 * device settings. Inherited helpers drive the UI (login, bind, open, next, tap, waitFor), while
 * result reads backend state directly and fails on any code other than 200. Payments never finish
 * through the SDKs; the test marks orders paid on the server itself. The default time zone is
 * process-wide, so it is saved per test and restored afterwards.
 */
package com.talleto.iot.camera.services;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;

import com.alipay.sdk.app.H5PayActivity;
import com.alipay.sdk.app.PayResultActivity;
import com.syveren.common.vo.BaseVo;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.camera.activity.CameraSettingActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraCloudSettingActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraHelpActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraSaveBuyActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraSaveBuySuccessActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraSaveCdKeyActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraSaveIndentActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraSavePresentationActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraSaveStatusActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraVideoActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.NewCloudCameraSettingActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.PaypalWebviewActvity;
import com.talleto.iot.camera.main.activity.Flow4GInformationActivity;
import com.talleto.iot.camera.main.activity.LineChart4GFlow;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.main.activity.MyServiceStatusActivity;
import com.talleto.iot.camera.main.activity.MyServicesActivity;
import com.talleto.iot.camera.main.activity.Package4GInformationActivity;
import com.talleto.iot.camera.main.activity.ValueAddedServicesActivity;
import com.talleto.iot.camera.main.activity.ValueAddedServicesBuyActivity;
import com.talleto.iot.camera.main.activity.ValueAddedServicesBuyActivity2;
import com.syveren.common.util.LocaleUtils;
import com.talleto.iot.camera.util.P2PUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cloud storage, value-added services and the 4G flow card, each from the app's start on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class CloudServicesTest extends ServicesSupport {
    /**
     * Captured when the instance is created, which JUnit does for each test method, so it holds
     * the zone before chinaUser changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Runs after every test, failing ones included, so the Shanghai zone set by chinaUser does
        // not leak into later tests in the same JVM.
        TimeZone.setDefault(zone);
    }

    /** The service and 4G rows of the device settings are shown to Chinese users in China only. */
    private void chinaUser() {
        // Both zone and locale are changed, and each test calls this before login and before any
        // screen is built.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        LocaleUtils.updateLocale(context(), Locale.SIMPLIFIED_CHINESE);
    }

    /**
     * Binds the device on the server, then builds and shows MainActivity. It waits until the
     * device grid has at least one row, so callers can tap row 0 at once.
     */
    private static MainActivity home(String deviceNo) {
        bind(deviceNo);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = main.findViewById(R.id.gly_device);
        waitFor("device list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return main;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> result(String path, Object... kv) {
        BaseVo<Object> vo = api(path, kv);
        assertEquals(vo.getMessage(), 200, vo.getCode());
        return (Map<String, Object>) vo.getResult();
    }

    @Test
    public void cloudStorageFromTheLiveView() throws Exception {
        loginAs("cloud@example.com", "secret12");
        MainActivity main = home("TC20210001");
        tapItem(main, R.id.gly_device, 0, R.id.rl_item_device);
        CloudCameraVideoActivity live = next(main, CloudCameraVideoActivity.class);
        // Waits for the live view's P2P session: mClientP2P must be set with a non-negative sid.
        // The settings screens opened next read camera data over this session.
        waitFor("P2P session", () -> P2PUtil.mClientP2P != null && P2PUtil.mClientP2P.getSid() >= 0);
        NewCloudCameraSettingActivity settings = open(live, R.id.iv_right, NewCloudCameraSettingActivity.class);

        // storage status: the SD card over P2P, no cloud plan yet (no recording switch)
        CloudCameraSaveStatusActivity status = open(settings, R.id.ly_save_status, CloudCameraSaveStatusActivity.class);
        // The SD card total is read over P2P and shown with a G suffix. Waiting for that suffix
        // means the camera's answer has arrived.
        waitFor("SD card", () -> text(status, R.id.tv_sd_toal_space).endsWith("G"));
        assertEquals(View.GONE, status.findViewById(R.id.ly_cloud_video_switch_status).getVisibility());

        // plans and prices per recording cycle; the annual 7-day plan paid by PayPal stays unpaid
        CloudCameraSaveBuyActivity buy = open(settings, R.id.ly_cloud_save_buy, CloudCameraSaveBuyActivity.class);
        // the prices and the device's storage status come from two requests
        waitFor("prices and status", () -> "108.0".equals(text(buy, R.id.tv_year_selling_price))
                && buy.getString(R.string.not_yet_opened).equals(text(buy, R.id.tv_cloud_camera_number_days)));
        assertShown(tapOpen(buy, R.id.iv_help, CloudCameraSavePresentationActivity.class), R.string.cloud_storage, R.string.str_cloud_save_presentation);
        // Switching to the 7-day recording cycle reprices the plans, moving the annual price from
        // 108.0 to 162.0.
        click(buy, R.id.tv_circulation_7);
        assertEquals("162.0", text(buy, R.id.tv_year_selling_price));
        tap(buy.findViewById(R.id.tv_year_selling_price)); // the annual plan's row, by its price
        CloudCameraSaveIndentActivity order = open(buy, R.id.bt_cloud_save_buy, CloudCameraSaveIndentActivity.class);
        assertEquals(order.getString(R.string.annual_package), text(order, R.id.tv_set_meal_type));
        tap(order.findViewById(R.id.iv_paypal_selector));
        PaypalWebviewActvity paypal = open(order, R.id.btn_pay, PaypalWebviewActvity.class);
        // The PayPal screen loads the server's pay page for the order just created, so the
        // expected URL is built from baseUrl and lastOrderNo.
        String url = shadowOf((WebView) paypal.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/pay/paypal?orderNo=" + server.lastOrderNo(), url);
        // The fetched page must name the chosen cycle and plan, show the price to two decimals and
        // still be unpaid.
        String page = fetch(url);
        assertTrue(page, page.contains("7-day cycle, Annual") && page.contains("162.00") && page.contains("Waiting for payment"));
        // No plan exists before payment, so the storage status result is still null.
        assertNull(result("/api/device/storage/status", "deviceNo", "TC20210001"));

        // a CD key the stand-in does not know is refused; one the test issued covers the running plan after confirmation
        tap(find(buy.findViewById(R.id.ly_cdkey_convert), buy.getString(R.string.activation_code_redemption)));
        CloudCameraSaveCdKeyActivity cdKey = next(buy, CloudCameraSaveCdKeyActivity.class);
        // The convert button stays disabled while the key field is empty. Typing any key enables
        // it.
        assertFalse("no key, no conversion", cdKey.findViewById(R.id.bt_cdkey_convert).isEnabled());
        ((EditText) cdKey.findViewById(R.id.et_CDkey)).setText("CDK-0000-UNKNOWN");
        assertTrue(cdKey.findViewById(R.id.bt_cdkey_convert).isEnabled());
        click(cdKey, R.id.bt_cdkey_convert);
        // String.valueOf turns a missing toast into the text "null" instead of throwing, so the
        // wait simply keeps polling.
        waitFor("refusal", () -> "invalid or used CD key".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(server.markOrderPaid(server.lastOrderNo())); // the payment provider's notice, sent by the test
        // Numbers in the plan maps arrive as doubles, hence the double casts. The filter picks the
        // plan with time 3 and type 1, and its tid becomes the plan that the new key grants.
        List<Map<String, Object>> plans = (List<Map<String, Object>>) (Object) api("/api/cloud/list").getResult();
        Map<String, Object> monthly3 = plans.stream().filter(p -> (double) p.get("time") == 3 && (double) p.get("type") == 1).findFirst().get();
        server.addCdKey("CDK-2024-0001", (long) (double) monthly3.get("tid"));
        ((EditText) cdKey.findViewById(R.id.et_CDkey)).setText("CDK-2024-0001");
        click(cdKey, R.id.bt_cdkey_convert);
        // The dialog is polled because it appears only after the server accepts the key. Its
        // positive button confirms covering the current plan.
        waitFor("cover question", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The key screen finishes itself once the server has applied the key.
        waitFor("key taken", cdKey::isFinishing);
        // recordTime must equal exactly 3.0, the time of the plan the key was tied to. The delta
        // is 0 because the value is an exact double.
        assertEquals(3.0, (double) result("/api/device/storage/status", "deviceNo", "TC20210001").get("recordTime"), 0);

        // with a running plan the status screen offers the cloud recording switch: off on the camera and the backend
        CloudCameraSaveStatusActivity status2 = open(settings, R.id.ly_save_status, CloudCameraSaveStatusActivity.class);
        Switch recording = status2.findViewById(R.id.sw_cloud_video_switch_status);
        // The switch row shows only with a running plan, and it starts checked.
        waitFor("switch", () -> status2.findViewById(R.id.ly_cloud_video_switch_status).getVisibility() == View.VISIBLE && recording.isChecked());
        click(status2, R.id.sw_cloud_video_switch_status);
        // The backend's storageType is polled until it reads 0. This proves the switch change
        // reached the server, not just the view.
        waitFor("recording off", () -> Integer.valueOf(0).equals(server.deviceInfo("TC20210001").get("storageType")));

        // cloud (PTZ) setting: smart tracking on the camera and the backend
        CloudCameraCloudSettingActivity ptz = open(settings, R.id.ly_cloud_setting, CloudCameraCloudSettingActivity.class);
        Switch track = ptz.findViewById(R.id.sw_smart_rack);
        // The switch label must be the smart tracking string before it is toggled.
        assertEquals(ptz.getString(R.string.str_smart_track), track.getText().toString());
        tap(track);
        // The backend must record smartTrack as 1 after the single tap.
        waitFor("smart tracking on", () -> Integer.valueOf(1).equals(server.deviceInfo("TC20210001").get("smartTrack")));
    }

    @Test
    public void valueAddedServicesFromTheMyTab() {
        chinaUser();
        loginAs("vas@example.com", "secret12");
        MainActivity main = home("TE20210001");
        click(main, R.id.rly_my);
        // The entry is tapped through its text view, taken with textOf, rather than the container
        // ly_youhui.
        tap(textOf(main.findViewById(R.id.ly_youhui)));
        ValueAddedServicesActivity services = next(main, ValueAddedServicesActivity.class);

        // smart detection bought without a device, paid with Alipay: the SDK's answer is not 9000, the app shows "failed"
        ValueAddedServicesBuyActivity intro = open(services, R.id.iv_human_detection, ValueAddedServicesBuyActivity.class);
        assertShown(tapOpen(intro, R.id.iv_right, CloudCameraSavePresentationActivity.class),
                R.string.hunman_detection_contetext1, R.string.str_intelligent_detection_presentation);
        ValueAddedServicesBuyActivity2 plans = open(intro, R.id.tv_bt_service_renewal, ValueAddedServicesBuyActivity2.class);
        assertEquals("0", text(plans, R.id.tv_pay_price)); // no plan picked: "buy" asks for one, the panel stays closed
        tap(plans.findViewById(R.id.tv_bt_set_intent));
        assertEquals(plans.getString(R.string.selector_package), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, plans.findViewById(R.id.rl_buy_dialog).getVisibility());
        RecyclerView grid = plans.findViewById(R.id.rl_services_buy_view);
        // The grid fills from a request, so the test waits for position 1 (the second plan) to
        // have a bound view holder.
        waitFor("plans", () -> grid.findViewHolderForAdapterPosition(1) != null);
        tap(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_package));
        // Picking the second plan sets the payable price to 8.0.
        assertEquals("8.0", text(plans, R.id.tv_pay_price));
        tap(plans.findViewById(R.id.tv_bt_set_intent));
        // tapWhenShown waits for the purchase panel to become visible before confirming.
        tapWhenShown(plans.findViewById(R.id.tv_sure), "purchase panel");
        CloudCameraSaveIndentActivity order = next(plans, CloudCameraSaveIndentActivity.class);
        click(order, R.id.rl_zhifubao);
        CloudCameraSaveBuySuccessActivity result = open(order, R.id.btn_pay, CloudCameraSaveBuySuccessActivity.class);
        // With Alipay chosen, paying goes straight to the result screen, which shows the failed
        // status.
        assertEquals(result.getString(R.string.payment_failed), text(result, R.id.tv_pay_status));
        // the SDK's own screens (the web pay when the Alipay app is missing, the result) are declared
        assertNotNull(order.getPackageManager().resolveActivity(new Intent(order, H5PayActivity.class), 0));
        assertNotNull(order.getPackageManager().resolveActivity(new Intent(order, PayResultActivity.class), 0));
        // The unpaid order adds no service, so the user's cloud service list is empty.
        assertEquals(0, ((List<?>) api("/api/user/cloud/service").getResult()).size());

        // paid (the provider's notice, sent by the test): my services list it unbound; binding it to the camera
        assertTrue(server.markOrderPaid(server.lastOrderNo()));
        MyServicesActivity mine = open(services, R.id.tv_right, MyServicesActivity.class);
        waitFor("devices to bind loaded", () -> { // "bind" offers the devices the screen loaded after the services
            // The device list is a private field with no view showing it until the bind pop-up
            // opens, so it is read by reflection.
            java.lang.reflect.Field f = MyServicesActivity.class.getDeclaredField("mDeviceMotionList");
            f.setAccessible(true);
            return !((List<?>) f.get(mine)).isEmpty();
        });
        assertEquals(View.GONE, mine.findViewById(R.id.rl_my_service_null).getVisibility()); // a service listed: no placeholder
        // The bind pop-up is hidden until a service's bind button is tapped.
        assertEquals(View.GONE, mine.findViewById(R.id.rl_lower_popup).getVisibility());
        // Bind is tapped on the first service, then the first device is selected in the unbound
        // device list, and the pop-up's confirm button finishes the binding.
        clickItem(mine, R.id.rl_my_services, 0, R.id.tv_bind);
        clickItem(mine, R.id.rl_device_Unbing, 0, R.id.im_selector);
        tapWhenShown(mine.findViewById(R.id.tv_bind_sure), "bind pop-up");
        // The detection status is null until the service is bound to the device, so a non-null
        // result means binding succeeded.
        waitFor("bound", () -> result("/api/device/detection/status", "deviceNo", "TE20210001") != null);

        // the device's service status (device settings) and its switch
        click(main, R.id.lly_home);
        tapItem(main, R.id.gly_device, 0, R.id.ly_ipc_setting);
        CameraSettingActivity deviceSettings = next(main, CameraSettingActivity.class);
        MyServiceStatusActivity status = openRow(deviceSettings, R.string.service_setting, MyServiceStatusActivity.class);
        Switch detection = status.findViewById(R.id.sw_motion_detection_switch_status);
        waitFor("detection on", () -> status.findViewById(R.id.ly_motion_detection_video_switch_status).getVisibility() == View.VISIBLE
            && detection.isChecked());
        click(status, R.id.sw_motion_detection_switch_status);
        // The backend's open flag must drop to 0.0 after the switch is turned off.
        waitFor("detection off", () -> 0.0 == (double) result("/api/device/detection/status", "deviceNo", "TE20210001").get("open"));
    }

    @Test
    public void flowCardFromTheDeviceSettings() {
        chinaUser();
        loginAs("flow@example.com", "secret12");
        MainActivity main = home("TG20210001");
        tapItem(main, R.id.gly_device, 0, R.id.ly_ipc_setting);
        CameraSettingActivity deviceSettings = next(main, CameraSettingActivity.class);
        Flow4GInformationActivity card = openRow(deviceSettings, R.string.flow_management, Flow4GInformationActivity.class);
        // The card's number appearing in tv_2 marks the card info as loaded.
        waitFor("card", () -> "89860000000000000001".equals(text(card, R.id.tv_2)));
        // The card's data amount is shown with two decimals and a GB suffix.
        assertEquals("1.00GB", text(card, R.id.tv_4));

        // The help icon opens the ordering instructions page, checked by its title and body text.
        assertShown(tapOpen(card, R.id.iv_right, CloudCameraHelpActivity.class), R.string.ordering_instructions, R.string.str_flow_buy_help);
        Package4GInformationActivity packages = open(card, R.id.tv_package_information, Package4GInformationActivity.class);
        RecyclerView rows = packages.findViewById(R.id.rcl_package_4g);
        waitFor("packages", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2); // the card, then its base package
        LineChart4GFlow chart = open(card, R.id.tv_3, LineChart4GFlow.class);
        RecyclerView points = chart.findViewById(R.id.recyclerView);
        // The usage chart is a list whose adapter must hold exactly two points.
        waitFor("chart", () -> points.getAdapter().getItemCount() == 2);

        // buying the 5 GB package with WeChat: the SDK finds no WeChat, the order stays unpaid and the card unchanged
        tapItem(card, R.id.rcl_flow_package, 1, R.id.ly_item_4g);
        assertEquals("30.0", text(card, R.id.tv_sale_price));
        assertEquals(View.GONE, card.findViewById(R.id.rl_buy_dialog).getVisibility()); // the purchase panel opens on "buy" only
        tap(card.findViewById(R.id.tv_bt_set_intent));
        tapWhenShown(card.findViewById(R.id.tv_sure), "purchase panel");
        CloudCameraSaveIndentActivity order = next(card, CloudCameraSaveIndentActivity.class);
        click(order, R.id.rl_weixin);
        click(order, R.id.btn_pay);
        // The order screen finishes once it hands the order to WeChat, even though no WeChat app
        // is present.
        waitFor("order handed to WeChat", order::isFinishing);
        // An order number exists on the server even though payment never completed.
        assertTrue(server.lastOrderNo() != null);
        // The card's total on the server stays at 1024, the same value that was shown before the
        // purchase.
        assertEquals(1024.0, (double) result("/api/flowcard/info", "iccid", "89860000000000000001").get("total"), 0);
    }

    /** Taps the control with that id as the user does and returns the screen it opened. */
    private static <T extends android.app.Activity> T tapOpen(android.app.Activity from, int id, Class<T> cls) {
        // Taps the view as a user would, then returns the next started activity cast to cls.
        tap(from.findViewById(id));
        return next(from, cls);
    }

    /** An information page as the user meets it: its title over its text, shown. */
    private static void assertShown(android.app.Activity page, int title, int text) {
        assertEquals(page.getString(title), text(page, R.id.tv_title));
        View body = find(page.getWindow().getDecorView(), page.getString(text));
        // The body text must be found in the window, shown, and laid out with a positive height,
        // not merely present. The text itself serves as the failure message.
        assertTrue(page.getString(text), body != null && body.isShown() && body.getHeight() > 0);
    }

    /**
     * Finds the settings row whose subtree holds the title text, clicks it, and returns the screen
     * it opened. On every poll the list is measured and laid out at 1080 by 4000 pixels, so the
     * RecyclerView creates child views for rows loaded since the last try. Without layout it would
     * have no children to search. Only rows laid out within those 4000 pixels are searched.
     */
    private static <T extends android.app.Activity> T openRow(CameraSettingActivity settings, int title, Class<T> cls) {
        String row = settings.getString(title);
        RecyclerView list = settings.findViewById(R.id.recycleView);
        waitFor(row, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (find(list.getChildAt(i), row) != null) {
                    // The match is clicked and the lambda returns true at once, so only the first
                    // row containing the title is opened.
                    list.getChildAt(i).performClick();
                    return true;
                }
            }
            return false;
        });
        return next(settings, cls);
    }
}
