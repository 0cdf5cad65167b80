/*
 * Shows the signed-in user's cameras on the home screen and routes taps on them to playback,
 * sharing, cloud storage, alarm, settings and delete actions. One devices list feeds two
 * RecyclerViews, and the list mode saved through DataUtil decides which of them is visible. On
 * every resume, initDate picks where the list comes from. If the current Wi-Fi name looks like a
 * camera access point, a LAN search runs on a pool thread and reports back through MyHandle on the
 * handler's thread. Otherwise guest mode reads the locally saved device file, and any other mode
 * fetches the list from the server. Every source replaces the shared list and then refreshes both
 * adapters.
 */
package com.talleto.iot.camera.main.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.syveren.common.fragment.base.BaseFragment;
import com.syveren.common.model.AccountInfo;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.EventManager;
import com.syveren.common.util.LogUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.CloudSaveStatusBean;
import com.talleto.iot.camera.bean.DeviceInfomationBean;
import com.talleto.iot.camera.device.camera.activity.CameraEyesVideoActivity;
import com.talleto.iot.camera.device.camera.activity.CameraEyesVideoFirstActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraAllVideoActivity;
import com.talleto.iot.camera.device.camera.activity.CameraSettingActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraVideoActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.NewCloudCameraSettingActivity;
import com.talleto.iot.camera.device.sound.activity.RecordLocalActivity;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.family.activity.FamilyManageActivity;
import com.talleto.iot.camera.main.activity.DeviceShareActivity;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.main.activity.MotionDetectionAllImageActivity;
import com.talleto.iot.camera.main.activity.ValueAddedServicesBuyActivity;
import com.talleto.iot.camera.main.adapter.RlDeviceAdapter;
import com.talleto.iot.camera.util.CustomToast;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.DeviceUtil;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.iot.camera.util.PermissionsUtils;
import com.talleto.iot.camera.util.WifiAdaptiveUtil;
import com.talleto.p2p.entity.DeviceInfo;
import com.talleto.p2p.listener.LanSearchListener;
import com.talleto.p2p.tutk.camera.TutkP2pTool;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment whose views are built once in initView and then repopulated on each onResume; the
 * static fields below are shared by every instance and, for isAp, by other classes.
 */
public class HomeFragment extends BaseFragment {
    private static final String TAG = "HomeFragment";
    private LayoutInflater inflater;
    /**
     * 0 shows glyDevice (adapter mode 1) and 1 shows glyDevice2 (adapter mode 2); persisted with
     * DataUtil so the choice survives restarts.
     */
    private int listMode;
    private RecyclerView glyDevice;
    private RecyclerView glyDevice2;
    /**
     * Single backing list handed to both adapters, so every reload must clear and refill this same
     * instance and then notify both adapters.
     */
    private List<DeviceVo> devices = new ArrayList<>();
    private RlDeviceAdapter adapter;
    private RlDeviceAdapter adapter2;
    private AccountInfo accountInfo;
    private RelativeLayout wLlyNoData;
    private RelativeLayout wNewDeviceTutorialVideoplay;//播放新手教程
    private RelativeLayout tvNoDevice;
    private String city;
    /**
     * 24 hours in milliseconds (1000 × 60 × 60 × 24 = 86,400,000), which still fits in an int;
     * used to rate-limit the GPS prompt.
     */
    private int oneDay = 1000 * 60 * 60 * 24;
    private View rootView;
    private EventManager.OnNotifyListener onNotifyListener;
    private ImageView wImLeft;
    private CloudSaveStatusBean mCloudSaveStatusData;
    /**
     * Public and static so other screens can read whether the phone is joined to a camera's own
     * Wi-Fi; written by checkAp and by the LAN search callbacks.
     */
    public static boolean isAp;
    private boolean isMyDevice;
    /**
     * Set from the IP of the first LAN search result and read when the search finishes to choose
     * between the AP list and the server fallback.
     */
    private boolean isSearchSuccess = false;
    String lastSSid;
    String fastSsid;
    /**
     * Static so the last LAN search result outlives the listener callback and is available when
     * mLanSearchFinsh builds the AP entry.
     */
    static String uuid = "UZUBW272DCRVNZBY111A";
    static String deviceNo;
    static String devicePid;

    /**
     * Holds the entries read from the local device file in guest mode before they are copied into
     * DeviceVo objects.
     */
    List<DeviceInfomationBean> deviceInfoList = new ArrayList<>();

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            // The inflated view is cached, so a recreated view hierarchy reuses the same root and
            // the findViewById calls in initView keep pointing at live views.
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
        }
        // Runs the permission check every time the view is requested; request code 10010
        // identifies this check, and permissionsResult gets the outcome.
        PermissionsUtils.getInstance().chekPermissions(getActivity(), PERMISSIONS, permissionsResult, 10010);
        return rootView;
    }

    /**
     * Instance field initializers run in the constructor, so this array and the callback below
     * exist before onCreateView uses them, even though they are declared after it.
     */
    private final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * On a granted permission, may ask the user to turn on GPS. The prompt appears only when the
     * fragment is attached, more than a day has passed since the stored time, the device runs API
     * 26 or later, and the GPS provider is off.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons(int requestCode) {
            // isAdded is tested first so getActivity is non-null for the later calls. Example: a
            // stored time from 30 hours ago gives a gap of more than 86,400,000 ms, so the check
            // passes.
            if (isAdded() && System.currentTimeMillis() - DataUtil.getInstance().getOldDayTime(getActivity()) > oneDay &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Storing 0 keeps the elapsed-time test true, so the prompt returns on every
                    // later grant until the user picks the one-day-later button.
                    DataUtil.getInstance().saveOldDayTime(getActivity(), 0L);
                    openGPS(getActivity());
                }
            }
        }

        @Override
        public void forbitPermissons(int requestCode) {

        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs before initView; onResume, which fires after this, depends on the views
        // and adapters that initView creates.
        initData();
        initView();
    }

    @Override
    public void initData() {
        if (isAdded()) {
            inflater = LayoutInflater.from(getActivity());
            accountInfo = AccountUtil.getInstance().getAccountInfo(getActivity());
        }
    }

    /**
     * Static because it needs only a Context. The dialog cannot be dismissed by tapping outside,
     * so the user must choose one of its three buttons.
     */
    private static void openGPS(final Context context) {
        new AlertDialog.Builder(context).setTitle(R.string.str_tip).setMessage(R.string.str_open_gps)
                .setCancelable(false)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //进入手机设置界面
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                }).setNegativeButton(context.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtil.showToast(context, context.getString(R.string.gps_context));
            }
        }).setNeutralButton(context.getString(R.string.one_day_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Records now as the last prompt time, so passPermissons skips the prompt for the
                // next 24 hours.
                DataUtil.getInstance().saveOldDayTime(context, System.currentTimeMillis());
            }
        }).show();
    }

    @Override
    public void initView() {
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.str_my_smart_device);
        // Tapping the title opens family and room management.
        tvTitle.setOnClickListener(v -> FamilyManageActivity.start(getActivity())); // families and rooms
        TextView tvLeft = (TextView) rootView.findViewById(R.id.tv_left);
        wImLeft = (ImageView) rootView.findViewById(R.id.im_left);
        tvLeft.setVisibility(View.GONE);
        // Restores the saved mode before the toggle listener reads it; which RecyclerView is
        // visible is set later by the data loaders.
        listMode = DataUtil.getHomeListMode(getActivity());
        wImLeft.setVisibility(View.VISIBLE);
        wImLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the two lists, swaps the toggle icon to match, and saves the new
                // mode at once so the next launch starts in it.
                if (listMode == 0) {
                    listMode = 1;
                    glyDevice2.setVisibility(View.VISIBLE);
                    glyDevice.setVisibility(View.GONE);
                    wImLeft.setImageResource(R.mipmap.im_list_mode_1);
                    DataUtil.setHomeListMode(getActivity(), listMode);
                } else {
                    listMode = 0;
                    glyDevice2.setVisibility(View.GONE);
                    glyDevice.setVisibility(View.VISIBLE);
                    wImLeft.setImageResource(R.mipmap.im_list_mode);
                    DataUtil.setHomeListMode(getActivity(), listMode);
                }
            }
        });
        wLlyNoData = (RelativeLayout) findView(R.id.lly_no_data);
        glyDevice = (RecyclerView) findView(R.id.gly_device);
        glyDevice2 = (RecyclerView) findView(R.id.gly_device2);
        // Both lists use a one-column grid; the two adapters differ only in the mode value 1 or 2
        // passed to them.
        glyDevice.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        glyDevice2.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // The adapters are built only while attached, because they take the activity as their
        // context.
        if (isAdded()) {
            adapter = new RlDeviceAdapter(getActivity(), devices, 1);
            adapter2 = new RlDeviceAdapter(getActivity(), devices, 2);
        }
        glyDevice.setAdapter(adapter);
        glyDevice2.setAdapter(adapter2);
        // Plain tap on a card in the mode-0 list opens live video for that device.
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceVo item = devices.get(position);
                // Copies the uid into sn before launching, because the video activities receive
                // this same DeviceVo object.
                item.setSn(item.getUid());
                // While on a camera's access point, every device opens CameraEyesVideoActivity,
                // whatever its type.
                if (isAp) {
                    CameraEyesVideoActivity.start(getActivity(), item);
                } else {
                    switch (item.getType()) {
                        case 1:
                            // A type-1 device with one of these three pids is rewritten to type 2
                            // before launch. The change is made on the shared item, so it stays in
                            // the list until the next reload. Types other than 1 to 4 fall through
                            // the switch and nothing opens.
                            if ("00200001".equals(item.getPid()) || "00230002".equals(item.getPid()) || "67002000".equals(item.getPid())) {
                                item.setType(2);
                                CloudCameraVideoActivity.start(getActivity(), item);
                            } else {
                                item.setType(1);
                                CloudCameraVideoActivity.start(getActivity(), item);
                            }
                            break;
                        case 2:
                            item.setType(2);
                            CloudCameraVideoActivity.start(getActivity(), item);
                            break;
                        case 3:
                            item.setType(3);
                            CloudCameraVideoActivity.start(getActivity(), item);
                            break;
                        case 4://camera eyes
                            item.setType(4);
                            CameraEyesVideoFirstActivity.start(getActivity(), item);
                            break;
                    }
                }
            }
        });

        adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long press offers deletion. The cloud storage flag and the type decide in
                // deviceDelDialog whether a confirm button is offered at all.
                deviceDelDialog(devices.get(position).getDeviceNo(), devices.get(position).getCloudStorage(), devices.get(position).getType());
                return false;
            }
        });

        // The share button does one of two things. For a device the user owns with the "admin"
        // role, it opens the share screen. For a device someone shared with the user, it confirms
        // and then removes that share.
        adapter.setOnItemShareClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if ("admin".equals(devices.get(position).getRole())) {
                    DeviceShareActivity.start(getActivity(), devices.get(position).getDeviceNo());
                } else {
                    new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle(R.string.str_tip).setMessage(R.string.str_del_share_device)
                            .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Guest mode has no server share, so the device is removed
                                    // from the local file and the list is rebuilt from that file;
                                    // signed-in users send an unshare request for their own user
                                    // id.
                                    if (DataUtil.getLoginMode(getActivity())) {
                                        //游客模式删除设备
                                        DeviceUtil.deleteDevice(devices.get(position).getDeviceNo());
                                        youkeDeviceList();
                                    } else {
                                        cancelSendShare(devices.get(position).getDeviceNo(), AccountUtil.getInstance().getAccountInfo(getActivity()).getUserId());
                                    }

                                }
                            }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });
        // Cloud storage button. Devices of type 4 only get a toast. A cloudStorage of 1 checks the
        // subscription before opening playback, and 0 opens the purchase screen. Any other value
        // does nothing.
        adapter.setOnItemCloudClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isAp) {
                    CustomToast.showToast(getActivity(), getString(R.string.str_device_ap_tips));
                } else {
                    // Only the name, number and type are copied into the DeviceDetailVo handed to
                    // the next screen.
                    DeviceDetailVo deviceDetailVo = new DeviceDetailVo();
                    deviceDetailVo.setDeviceName(devices.get(position).getDeviceName());
                    deviceDetailVo.setDeviceNo(devices.get(position).getDeviceNo());
                    deviceDetailVo.setType(devices.get(position).getType());
                    if (4 == devices.get(position).getType()) {//camera eyes
                        CustomToast.showToast(getActivity(), getString(R.string.str_ipc_cloud_toast));
                    } else if (1 == devices.get(position).getCloudStorage()) {
                        requestCloudSaveStatus(deviceDetailVo);
                    } else if (0 == devices.get(position).getCloudStorage()) {
                        ValueAddedServicesBuyActivity.start(getActivity(), deviceDetailVo, "0", 10);
                    }
                }

            }
        });
        // Opens locally recorded media for this device, keyed by uid rather than deviceNo.
        adapter.setOnItemPhotoClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecordLocalActivity.start(getActivity(), devices.get(position).getUid(), "3", 0);
            }
        });
        // Alarm button opens the motion detection image list, except in AP mode, where cloud
        // features are blocked with a toast.
        adapter.setOnItemAlarmClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isAp) {
                    CustomToast.showToast(getActivity(), getString(R.string.str_device_ap_tips));
                } else {
                    DeviceDetailVo deviceDetailVo = new DeviceDetailVo();
                    deviceDetailVo.setDeviceName(devices.get(position).getDeviceName());
                    deviceDetailVo.setDeviceNo(devices.get(position).getDeviceNo());
                    deviceDetailVo.setType(devices.get(position).getType());
                    MotionDetectionAllImageActivity.start(getActivity(), deviceDetailVo, "4");
                }
            }
        });
        // Settings button. Type 4 opens CameraSettingActivity for a result with request code 10,
        // and every other type opens NewCloudCameraSettingActivity with the same code.
        adapter.setOnItemSettingClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isAp) {
                    CustomToast.showToast(getActivity(), getString(R.string.str_device_ap_tips));
                } else {
                    DeviceDetailVo deviceDetailVo = new DeviceDetailVo();
                    deviceDetailVo.setDeviceName(devices.get(position).getDeviceName());
                    deviceDetailVo.setDeviceNo(devices.get(position).getDeviceNo());
                    deviceDetailVo.setType(devices.get(position).getType());
                    if (4 == devices.get(position).getType()) {//camera eyes
                        deviceDetailVo.setPid(devices.get(position).getPid()); // CameraSettingActivity reads it before /api/device/info answers
                        CameraSettingActivity.startActivityForResult(getActivity(), deviceDetailVo, 10);
                    } else if (3 == devices.get(position).getType()) {
                        NewCloudCameraSettingActivity.start(getActivity(), deviceDetailVo, false, 10);
                    } else {
                        NewCloudCameraSettingActivity.start(getActivity(), deviceDetailVo, false, 10);
                    }
                }
            }
        });
        // The mode-2 list has only this button, a plain tap and a long press wired here. This
        // button hands the tapped DeviceVo to EventBus subscribers instead of opening a screen
        // itself.
        adapter2.setOnItemMoreSettingClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceVo event = devices.get(position);
                EventBus.getDefault().post(event);
            }
        });
        // Same routing as the mode-0 list's tap handler, including the pid rewrite of type 1 to
        // type 2.
        adapter2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceVo item = devices.get(position);
                item.setSn(item.getUid());
                if (isAp) {
                    CameraEyesVideoActivity.start(getActivity(), item);
                } else {
                    switch (item.getType()) {
                        case 1:
                            if ("00200001".equals(item.getPid()) || "00230002".equals(item.getPid()) || "67002000".equals(item.getPid())) {
                                item.setType(2);
                                CloudCameraVideoActivity.start(getActivity(), item);
                            } else {
                                item.setType(1);
                                CloudCameraVideoActivity.start(getActivity(), item);
                            }
                            break;
                        case 2:
                            item.setType(2);
                            CloudCameraVideoActivity.start(getActivity(), item);
                            break;
                        case 3:
                            item.setType(3);
                            CloudCameraVideoActivity.start(getActivity(), item);
                            break;
                        case 4://camera eyes
                            item.setType(4);
                            CameraEyesVideoFirstActivity.start(getActivity(), item);
                            break;
                    }
                }
            }
        });

        // Same delete flow as the mode-0 list.
        adapter2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                deviceDelDialog(devices.get(position).getDeviceNo(), devices.get(position).getCloudStorage(), devices.get(position).getType());
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the device list on every return to this screen, so additions or deletions made
        // in other screens show up.
        initDate();
    }

    /**
     * Builds the list for guest mode from the locally saved device file. Only uid, number, pid, AP
     * flag, name and password are copied into each DeviceVo.
     */
    private void youkeDeviceList() {
        // Both lists are cleared first, so entries removed from the file disappear from the
        // screen.
        deviceInfoList.clear();
        devices.clear();
        deviceInfoList.addAll(DeviceUtil.ReadFileList());
        if (deviceInfoList.size() > 0) {
            for (int i = 0; i < deviceInfoList.size(); i++) {
                DeviceVo deviceVo = new DeviceVo();
                deviceVo.setUid(deviceInfoList.get(i).getUid());
                deviceVo.setDeviceNo(deviceInfoList.get(i).getDeviceNo());
                deviceVo.setPid(deviceInfoList.get(i).getPid());
                deviceVo.setAp(deviceInfoList.get(i).isAp());
                deviceVo.setDeviceName(deviceInfoList.get(i).getName());
                deviceVo.setPassword(deviceInfoList.get(i).getPassword());
                devices.add(deviceVo);
            }
        }
        // A non-empty list shows the RecyclerView for the current mode and hides the placeholder.
        // An empty list hides both RecyclerViews and shows the no-device layout.
        if (devices.size() > 0) {
            if (listMode == 0) {
                glyDevice2.setVisibility(View.GONE);
                glyDevice.setVisibility(View.VISIBLE);
                wImLeft.setImageResource(R.mipmap.im_list_mode);
            } else {
                glyDevice2.setVisibility(View.VISIBLE);
                glyDevice.setVisibility(View.GONE);
                wImLeft.setImageResource(R.mipmap.im_list_mode_1);
            }
            wLlyNoData.setVisibility(View.GONE);
        } else {
            glyDevice.setVisibility(View.GONE);
            glyDevice2.setVisibility(View.GONE);
            wLlyNoData.setVisibility(View.VISIBLE);
        }
        // Both adapters share the devices list, so both are notified even though only one is
        // visible.
        adapter.notifyDataSetChanged();
        adapter2.notifyDataSetChanged();
    }

    /**
     * Runs the LAN search off the calling thread; its results come back through myHandle.
     */
    private void updateIindexUi() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                searchUuid();
            }
        });
    }

    /**
     * Synchronized on the fragment, so overlapping resumes cannot run two searches from this
     * method at the same time.
     */
    private synchronized void searchUuid() {
        TutkP2pTool.mLanSearch(new LanSearchListener() {
            @Override
            public void mLanSearchDeviceList(List<DeviceInfo> deviceInfos) {
                // Only the first reported device is used; its uid, number and pid go into the
                // static fields for mLanSearchFinsh.
                DeviceInfo deviceInfo = deviceInfos.get(0);
                uuid = deviceInfo.getUid();
                deviceNo = deviceInfo.getDeviceNo();
                devicePid = deviceInfo.getPid();
                if (deviceInfo.getIp().contains("192.168.255.") || deviceInfo.getIp().contains("192.168.253.")) {
                    isSearchSuccess = true;
                } else {
                    isSearchSuccess = false;
                    isAp = false;
                }
            }

            @Override
            public void mLanSearchFinsh() {
                // On success the whole list is replaced by one synthetic AP camera of type 2. On
                // failure, message 3 makes the handler fall back to the server list.
                if (isSearchSuccess) {
                    DeviceVo deviceVo = new DeviceVo();
                    deviceVo.setUid(uuid);
                    deviceVo.setDeviceNo(deviceNo);
                    deviceVo.setPid(devicePid);
                    deviceVo.setDeviceName("AP Camera");
                    deviceVo.setType(2);
                    deviceVo.setAp(true);
                    devices.clear();
                    devices.add(deviceVo);
                    // Messages go through myHandle, so list visibility and adapter updates run on
                    // the handler's thread, not the search thread.
                    Message message = myHandle.obtainMessage();
                    message.what = 2;
                    message.sendToTarget();
                    LogUtil.e(TAG, "扫描到设备 ");
                    lastSSid = fastSsid;
                    // Marks the phone as being on a camera access point, so the item handlers
                    // switch to AP behaviour.
                    isAp = true;
                } else {
                    Message message = myHandle.obtainMessage();
                    message.what = 3;
                    message.sendToTarget();
                    LogUtil.e(TAG, "没有扫描到设备 ");
                }
            }
        });
    }

    /**
     * Created during construction with the no-argument Handler constructor, so it is bound to the
     * looper of the thread that creates the fragment.
     */
    MyHandle myHandle = new MyHandle();

    /**
     * Applies LAN search outcomes. Code 2 shows the single AP device, and code 3 reports that
     * nothing was found and then loads the server list.
     */
    private class MyHandle extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2://ap模式
                    // Same visibility rule as the other loaders: the list for listMode when there
                    // is data, the no-device layout when there is not.
                    if (devices.size() > 0) {
                        glyDevice.setVisibility(listMode == 0 ? View.VISIBLE : View.GONE);
                        glyDevice2.setVisibility(listMode == 0 ? View.GONE : View.VISIBLE);
                        wLlyNoData.setVisibility(View.GONE);
                    } else {
                        glyDevice.setVisibility(View.GONE);
                        glyDevice2.setVisibility(View.GONE);
                        wLlyNoData.setVisibility(View.VISIBLE);
                    }
                    // Closes the progress dialog that initDate opened before the search began.
                    DialogMaker.dismissProgressDialog();
                    adapter.notifyDataSetChanged();
                    adapter2.notifyDataSetChanged();
                    break;
                case 3:
                    // Skipped once detached, because getString and the toast need an attached
                    // activity.
                    if (isAdded()) {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(getActivity(), getString(R.string.str_no_search_device));
                        // Falls back to the server list; in guest mode loadData returns without
                        // doing anything.
                        loadData();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the notify listener from EventManager when the fragment is destroyed.
        EventManager.getInstance().unRegisterListener(onNotifyListener);
    }

    /**
     * Decides whether the phone is joined to a camera's own Wi-Fi by looking at the current SSID.
     */
    public void checkAp() {
        if (isAdded() && getActivity() != null) {
            lastSSid = WifiAdaptiveUtil.getWifiName(getActivity());
            // True when the fifth character from the end is "@". Example: for "Cam@1234" (length
            // 8), substring(3, 4) is "@". The length > 4 guard keeps the start index at 0 or more.
            isMyDevice = lastSSid.length() > 4 && "@".equals(lastSSid.substring(lastSSid.length() - 5, lastSSid.length() - 4));
            // Besides the "@" pattern, any SSID containing one of these fixed fragments also
            // counts as an access point.
            isAp = isMyDevice || lastSSid.contains("AI-M2") || lastSSid.contains("AI-M3") || lastSSid.contains("HDCamplus-")
                    || lastSSid.contains("HW-") || lastSSid.contains("Anytek-") || lastSSid.contains("iCooky");
        }
    }

    private List<Address> getAddress(Location location) {
        List<Address> addList = null;
        if (location != null) {
            try {
                Geocoder ge = new Geocoder(getActivity(), Locale.getDefault());
                addList = ge.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return addList;
    }

    /**
     * Fetches the device list from the server for signed-in users. Guest mode returns before any
     * request, and a failed request only closes the dialog.
     */
    private void loadData() {
        // The TypeToken keeps the nested generic type so the response can be parsed into a BaseVo
        // holding a List of DeviceVo.
        Type type = new TypeToken<BaseVo<List<DeviceVo>>>() {
        }.getType();
        if (DataUtil.getLoginMode(getActivity())) {
            return;
        }
        HttpUtil.getInstance().get("https://api.camera-cloud.example/api/owner/homes", type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object data) {
                DialogMaker.dismissProgressDialog();
                if (data == null) return;
                BaseVo<List<DeviceVo>> baseVo = (BaseVo<List<DeviceVo>>) data;
                // The list is replaced only on code 200 with a non-null result. A null body,
                // another code or a null result keeps the current entries on screen.
                if (200 == baseVo.getCode()) {
                    if (baseVo.getResult() != null) {
                        devices.clear();
                        devices.addAll(baseVo.getResult());
                        if (devices.size() > 0) {
                            if (listMode == 0) {
                                glyDevice2.setVisibility(View.GONE);
                                glyDevice.setVisibility(View.VISIBLE);
                                wImLeft.setImageResource(R.mipmap.im_list_mode);
                            } else {
                                glyDevice2.setVisibility(View.VISIBLE);
                                glyDevice.setVisibility(View.GONE);
                                wImLeft.setImageResource(R.mipmap.im_list_mode_1);
                            }
                            wLlyNoData.setVisibility(View.GONE);
                        } else {
                            glyDevice.setVisibility(View.GONE);
                            glyDevice2.setVisibility(View.GONE);
                            wLlyNoData.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        adapter2.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
            }
        });
    }

    /**
     * Asks the server to remove this user's access to a device shared with them, then reloads the
     * list on success.
     */
    private void cancelSendShare(String deviceNo, long userId) {
        RequestDataBase requestDataBase = new RequestDataBase(getActivity());
        requestDataBase.put("deviceNo", deviceNo);
        requestDataBase.put("userId", userId);
        DialogMaker.showProgressDialog(getActivity(), getString(R.string.str_submitting));
        // The response carries only a code and message, so the raw BaseVo type is enough.
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(getActivity())) {
            return;
        }
        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/device/unshare", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object data) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) data;
                // On success, loadData rebuilds the list without the removed device. Any other
                // code shows the server's own message.
                if (200 == baseVo.getCode()) {
                    ToastUtil.showToast(getActivity(), getString(R.string.str_del_success));
                    loadData();
                } else {
                    ToastUtil.showToast(getActivity(), baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(getActivity(), R.string.str_submit_failure);
            }
        });

    }

    /**
     * Checks the device's cloud storage subscription and opens cloud playback only while it is
     * still active.
     */
    public void requestCloudSaveStatus(final DeviceDetailVo deviceDetailVo) {
        RequestDataBase requestDataBase = new RequestDataBase(getActivity());
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        final Type type = new TypeToken<BaseVo<CloudSaveStatusBean>>() {
        }.getType();
        DialogMaker.showProgressDialog(getActivity(), getString(R.string.str_lodding));
        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/device/storage/status", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object data) {
                DialogMaker.dismissProgressDialog();
                BaseVo<CloudSaveStatusBean> baseVo = (BaseVo<CloudSaveStatusBean>) data;
                if (200 == baseVo.getCode()) {
                    if (baseVo.getResult() != null) {
                        // endTime is compared with the current time in milliseconds. An end time
                        // in the past, a non-200 code or a null result closes the dialog without
                        // opening anything or showing a message.
                        if (baseVo.getResult().getEndTime() > Calendar.getInstance().getTime().getTime()) {
                            // The status is kept in mCloudSaveStatusData and passed to the
                            // playback screen, which receives it together with the device details.
                            mCloudSaveStatusData = baseVo.getResult();
                            CloudCameraAllVideoActivity.start(getActivity(), deviceDetailVo, mCloudSaveStatusData, "0");
                        }
                    }
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(getActivity(), R.string.str_phone_connection_failed);
            }
        });
    }

    /**
     * Whenever the fragment becomes visible again with a P2P client still open, that client is
     * stopped.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden && P2PUtil.mClientP2P != null) {
            P2PUtil.stopP2PClient();
        }
    }

    /**
     * Chooses the list source on each resume. AP mode runs the LAN search behind a progress
     * dialog, guest mode uses the local file, and anything else uses the server.
     */
    private void initDate() {
        // Must run first, because the branch below reads the isAp value it sets.
        checkAp();
        if (isAp && isAdded()) {
            DialogMaker.showProgressDialog(getActivity(), getString(R.string.str_video_loading_tips));
            updateIindexUi();
        } else {
            if (DataUtil.getLoginMode(getActivity())) {
                youkeDeviceList();
            } else {
                loadData();
            }
        }
        // Stops any P2P client left open by a video screen, whichever list source was chosen.
        if (P2PUtil.mClientP2P != null) {
            P2PUtil.mClientP2P.stop();
        }
    }

    /**
     * A confirm button is added only when the device has no cloud storage or is type 4. Otherwise
     * the dialog shows an unbind notice with only Cancel, so no delete can be started from it.
     */
    private void deviceDelDialog(final String deviceNo, int cloudStorage, int type) {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.str_tip).setNegativeButton(R.string.str_cancel, null);
        if (cloudStorage == 0 || type == 4) {
            builder.setMessage(R.string.str_confirm_del_device);
            builder.setPositiveButton(R.string.str_confirm, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitDel(deviceNo);
                }
            });
        } else {
            builder.setMessage(R.string.str_cloud_save_unbing);

        }
        builder.show();
    }

    /**
     * Deletes the device on the server. On success it restarts MainActivity to rebuild the home
     * screen instead of reloading this list in place.
     */
    private void submitDel(String s) {
        DialogMaker.showProgressDialog(getActivity(), getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(getActivity());
        requestDataBase.put("deviceNo", s);
        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/device/delete", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object data) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) data;
                // Any code other than 200 shows the server's message and leaves the device in
                // place.
                if (200 == baseVo.getCode()) {
                    ToastUtil.showToast(getActivity(), R.string.str_operation_success);
                    MainActivity.start(getActivity());
                } else {
                    ToastUtil.showToast(getActivity(), baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(getActivity(), R.string.str_submit_failure);
            }
        });
    }

}
