/*
 * Shows a paged list of detection records for the signed-in user, with filters by device, alarm
 * type and day, a calendar that marks days with records, and an edit mode for deleting records in
 * bulk. onCreateView inflates the layout once and calls initView, which binds views and then calls
 * initData to wire listeners and fetch the first page. onResume then refreshes the marked days,
 * marks type 3 messages as read and reloads the device list. Filter changes reset page to 1 and
 * call requestMotionDetectionListData, which reads the shared fields startTime, alarmType,
 * mdeviceNo and deviceDetailVo and fills motionDetectionVideolists. In login mode most requests
 * return early and a panel leading to the login screen is shown.
 */
package com.talleto.iot.camera.main.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syveren.common.fragment.base.BaseFragment;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.AppManager;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseListVo;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.CloudHaveVideoDateBean;
import com.talleto.iot.camera.bean.CloudHistoryPlayBackBean;
import com.talleto.iot.camera.bean.MotionDetectionVideoBean;
import com.talleto.iot.camera.bean.Snapshot;
import com.talleto.iot.camera.device.camera.activity.KapinjiH264G711VideoPlayActivity;
import com.talleto.iot.camera.device.sound.activity.SnapshotLocalActivity;
import com.talleto.iot.camera.device.sound.model.AlarmType;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.login.activity.LoginActivityFirst;
import com.talleto.iot.camera.main.adapter.DetectionAllImageAdapter;
import com.talleto.iot.camera.main.adapter.RlSearchAlarmTypeAdapter;
import com.talleto.iot.camera.main.adapter.RlSearchDeviceAdapter;
import com.talleto.iot.camera.main.model.MsgUnreadVo;
import com.talleto.iot.camera.util.DataUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * Fragment that keeps all list, filter and edit state in its own fields and talks to the server
 * through HttpUtil callbacks, which update those fields and the views.
 */
public class SceneFragment extends BaseFragment {
    private static final String TAG = "MainFragment";
    private LayoutInflater inflater;
    private CalendarView wCalendar;
    private LinearLayout wLyCalenderTitle;
    private ImageView wImCalenderPrevious, wImCalenderNext;
    private TextView wTvCalenderTitle;
    private TextView wTvTitle;
    private TextView wTvVideoNull;
    private ImageView wImSelectAll;
    private ImageView wTvRight;
    private ImageView wImDelete;
    private LinearLayout wLyDeviceFilter;
    private TextView wTvDeviceFilter, wTvTypeFilter;
    private TextView wTvTiemFilter;
    private RelativeLayout wLyCalendar;
    private RefreshLayout refreshLayout;
    private RelativeLayout wRlNoMsg, wLyListSearch, wLyListAlarm;
    private RecyclerView wListSearchDevice, wListSearchAlarm;
    private ImageView wImFilterDeviceTitle, wImFilterTiemTitle, wImFilterTypeTitle;
    /**
     * Device passed in the host activity's intent under "EXTRA_DATA". When set, it fixes the
     * device for the list, calendar and read requests, and the device filter is shown greyed out.
     */
    private DeviceDetailVo deviceDetailVo;
    /**
     * Day sent as the "startTime" parameter. The calendar sets it as year-MM-dd with zero padding,
     * while initData sets it from the current day without padding.
     */
    private String startTime;
    /**
     * currentDate is today as yyyyMMdd, taken each time the view is created; date holds the picked
     * day in the same form and is compared with currentDate to choose the time label.
     */
    private String currentDate, date;
    /**
     * Offset of the calendar header from its start month: it starts at 1, the previous arrow
     * lowers it and hides itself at 0, the next arrow raises it and hides itself at 2, so the
     * arrows reach one month on each side.
     */
    private int clickTag = 1;
    private DetectionAllImageAdapter adapter;
    private RelativeLayout wLyDelete;
    private View wViewLine;
    private LinearLayout wLyFilter, wLyTypeTitle;
    /**
     * selectorYear and selectorMonth (1 to 12) are the month shown in the calendar header; the
     * arrow handlers update them by hand instead of reading the calendar back.
     */
    private int selectorYear;
    private LinearLayout wLyNoLogin;
    private int selectorMonth;

    /**
     * 云录像选中日期列表数据
     */
    private List<CloudHistoryPlayBackBean> mCloudVideoDataList = new ArrayList<>();
    /**
     * Rows of the alarm type filter. mType holds a digit string from "0" to "3", and "2" is added
     * only once isMenLin is true.
     */
    private List<AlarmType> alarmTypes = new ArrayList<>();
    private RlSearchAlarmTypeAdapter rlSearchAlarmTypeAdapter;

    /*初始化界面数据*/
    List<MotionDetectionVideoBean> motionDetectionVideolists = new ArrayList<>();
    /**
     * Records picked for bulk delete; the delete bar rebuilds it on each tap and dels removes
     * these records from the list once the server confirms.
     */
    private List<MotionDetectionVideoBean> removeMsg = new ArrayList<>();
    /**
     * Device filter rows: an "All" row with no device number at index 0, followed by the devices
     * returned by the server.
     */
    List<DeviceVo> deviceDataLists = new ArrayList<>();
    private RlSearchDeviceAdapter rlSearchDeviceAdapter;
    /**
     * mdeviceNo is the device number chosen in the filter, not set for the All row; oldDeviceNo
     * holds the previous choice so a repeat tap on the same device skips the reload.
     */
    private String mdeviceNo, oldDeviceNo;
    /**
     * Chosen alarm type from the filter; 0 leaves the alarmType parameter out of the list request.
     */
    private int alarmType;
    /**
     * Becomes true once any device has pid "00230001" and is never reset here; it decides whether
     * type "2" is offered in the alarm filter.
     */
    private boolean isMenLin;
    /**
     * Kept across view recreation, so onCreateView inflates the layout only on its first call.
     */
    private View rootView;

    /**
     * Takes no arguments; a fixed device, if any, is read from the host activity's intent in
     * initView instead.
     */
    public static SceneFragment newInstance() {
        SceneFragment fragment = new SceneFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Later calls return the kept view, but initView still runs below and binds the views and
        // listeners again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_scene, container, false);
        }
        // Today's date as yyyyMMdd; date starts equal to it until a day is picked on the calendar.
        currentDate = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
        date = currentDate;
        // initView ends by calling initData, so the views are bound before any listener is set or
        // the first request is sent.
        initView();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume runs three independent requests: the marked calendar days, marking type 3
        // messages read (which then fetches the unread count), and the device filter list.
        requestHaveImageDate();
        messagAllRead();
        loadDataDevice();
    }

    @Override
    public void initData() {
        wTvTitle.setText(R.string.str_detect_alarm_records);
        /*查找条件设备*/

        rlSearchDeviceAdapter = new RlSearchDeviceAdapter(getActivity(), deviceDataLists);
        // A one-column grid, so the device rows stack vertically like a plain list.
        wListSearchDevice.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        wListSearchDevice.setAdapter(rlSearchDeviceAdapter);
        // Only sees devices already in the list. When it is still empty, loadDataDevice sets
        // isMenLin later and inserts the extra type itself.
        for (int i = 0; i < deviceDataLists.size(); i++) {
            if ("00230001".equals(deviceDataLists.get(i).getPid())) {
                isMenLin = true;
            }
        }
        /*动检*/
        AlarmType alarmType1;
        // Builds types "0" to "3" with only "0" selected. Without isMenLin, "2" is left out,
        // giving "0", "1", "3"; with it all four are added.
        for (int i = 0; i < 4; i++) {
            alarmType1 = new AlarmType();
            alarmType1.setmType(i + "");
            if (i == 0) {
                alarmType1.setIsSelect(true);
            } else {
                alarmType1.setIsSelect(false);
            }
            if (!isMenLin) {
                if (i != 2) {
                    alarmTypes.add(alarmType1);
                }
            } else {
                alarmTypes.add(alarmType1);
            }
        }
        rlSearchAlarmTypeAdapter = new RlSearchAlarmTypeAdapter(getActivity(), alarmTypes);
        wListSearchAlarm.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        wListSearchAlarm.setAdapter(rlSearchAlarmTypeAdapter);
        /**
         * 动检记录单选
         * */
        adapter.setOnItemSelectorClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the checked flag that the delete bar later reads to build the id list;
                // the adapter is redrawn to show the new state.
                if (motionDetectionVideolists.get(position).isChecked()) {
                    motionDetectionVideolists.get(position).setChecked(false);
                } else {
                    motionDetectionVideolists.get(position).setChecked(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
        //点击动检记录位置获取list集合
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts every record into a Snapshot so the image viewer can page through the
                // whole list, and finds the tapped record's index in it by tid.
                ArrayList<Snapshot> tempShotList = new ArrayList<Snapshot>();
                int index = 0;
                for (int j = 0; j < motionDetectionVideolists.size(); j++) {
                    MotionDetectionVideoBean snapTemp = motionDetectionVideolists.get(j);
                    // Compares tids rather than positions; if several records share a tid, the
                    // last matching index is used.
                    if (snapTemp.getTid() == motionDetectionVideolists.get(position).getTid()) {
                        index = j;
                    }
                    Snapshot obj = new Snapshot();
                    // createDate is divided by 1000 with integer division and stored as text, so
                    // 12345 becomes "12".
                    obj.setDateTime(String.valueOf(snapTemp.getCreateDate() / 1000));//日期
                    obj.setUid(null);
                    obj.setFileName(null);
                    obj.setPath(snapTemp.getAttach());
                    obj.setTid(snapTemp.getTid());
                    obj.setRemark(snapTemp.getRemark());
                    tempShotList.add(obj);
                }
	            // Attach type "jpg" opens the image viewer at the found index; any other type is
	            // played as a video, which needs a non-empty attach path, otherwise a toast says
	            // there is no video.
	            String attach = motionDetectionVideolists.get(position).getAttach();
	            if ("jpg".equals(motionDetectionVideolists.get(position).getAttachType())){
                        //图片
		            SnapshotLocalActivity.start(getActivity(), tempShotList, index, 1, 16);

	            }else {
		            if (StringUtils.isNotEmpty(attach)) {
			            KapinjiH264G711VideoPlayActivity.start(getActivity(), motionDetectionVideolists.get(position).getAttach(), getString(R.string.cloud_video_play));
	               } else {
		            ToastUtil.showToast(getActivity(), getString(R.string.str_no_video_tip));
	               }
	            }



            }
        });
        //长按删除当前项记录
        adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                new AlertDialog.Builder(getActivity()).setTitle(R.string.str_tip).setMessage(getString(
                        R.string.str_del_all_image)).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes this one record by tid; on success messageDel reloads page 1
                        // rather than removing the row locally.
                        messageDel(motionDetectionVideolists.get(position).getTid(), position);
                    }
                }).setNegativeButton(R.string.str_cancel, null).show();
                return false;
            }
        });
        /**
         * 过滤条件设备过滤
         * */
        rlSearchDeviceAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Save the previous device before mdeviceNo is overwritten, so a tap on the
                // already chosen device can be recognised.
                oldDeviceNo = mdeviceNo;
                wLyListSearch.setVisibility(View.GONE);
                // Single choice: every row is cleared, then the tapped row is marked.
                for (int i = 0; i < deviceDataLists.size(); i++) {
                    deviceDataLists.get(i).setSelect(false);
                }
                deviceDataLists.get(position).setSelect(true);
                rlSearchDeviceAdapter.notifyDataSetChanged();
                wImFilterDeviceTitle.setSelected(false);
                mdeviceNo = deviceDataLists.get(position).getDeviceNo();
                // Same non-null device as before: nothing changed, so no reload. A null device
                // number fails this check and always reloads.
                if (mdeviceNo != null && mdeviceNo.equals(oldDeviceNo)) {
                    return;
                } else {
                    // An empty device number means the All row, which gets the generic label
                    // instead of a device name.
                    if (TextUtils.isEmpty(mdeviceNo)) {
                        wTvDeviceFilter.setText(getString(R.string.str_all_device));
                    } else {
                        wTvDeviceFilter.setText(deviceDataLists.get(position).getDeviceName());

                    }
                }
                // A new filter restarts paging; page 1 also makes the request reset lastId to 0.
                page = 1;
                requestMotionDetectionListData(null);
            }
        });
        /**
         * 过滤条件报警类型过滤
         * */
        rlSearchAlarmTypeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                wLyListAlarm.setVisibility(View.GONE);
                // mType is always a digit string built in initData or loadDataDevice, so parseInt
                // does not fail here.
                alarmType = Integer.parseInt(alarmTypes.get(position).getmType());
                for (int i = 0; i < alarmTypes.size(); i++) {
                    alarmTypes.get(i).setIsSelect(false);
                }
                alarmTypes.get(position).setIsSelect(true);
                rlSearchAlarmTypeAdapter.notifyDataSetChanged();
                wImFilterTypeTitle.setSelected(false);
                // The label follows the chosen type; a value outside "0" to "3" would keep the old
                // label.
                switch (alarmTypes.get(position).getmType()) {
                    case "0":
                        wTvTypeFilter.setText(getString(R.string.str_alarm_type_all));
                        break;
                    case "1":
                        wTvTypeFilter.setText(getString(R.string.str_alarm_type_jingguo));
                        break;
                    case "2":
                        wTvTypeFilter.setText(getString(R.string.str_alarm_type_anmenlig));
                        break;
                    case "3":
                        wTvTypeFilter.setText(getString(R.string.str_motion_detection));
                        break;
                    default:
                        break;
                }
                page = 1;
                requestMotionDetectionListData(null);
            }
        });
        // Fixed row height, and month paging by swipe is turned off; months change only through
        // the arrow buttons, which keep the header text in step.
        wCalendar.setCalendarItemHeight(90);
        wCalendar.setMonthViewScrollable(false);
        wCalendar.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                String months, days;
                // Month and day are zero padded so date matches the yyyyMMdd form of currentDate;
                // month 3 and day 5 become "03" and "05".
                months = calendar.getMonth() < 10 ? "0" + calendar.getMonth() + "" : calendar.getMonth() + "";
                days = calendar.getDay() < 10 ? "0" + calendar.getDay() + "" : calendar.getDay() + "";
                date = calendar.getYear() + months + days;
                wLyCalendar.setVisibility(View.GONE);
                wLyCalenderTitle.setSelected(false);
                mCloudVideoDataList.clear();
                DialogMaker.showProgressDialog(getActivity(), getString(R.string.str_video_loading_tips));
                // The time label shows the today string when the picked day equals currentDate,
                // and year-MM-dd otherwise.
                if (currentDate.equals(date)) {
                    wTvTiemFilter.setText(R.string.str_today);
                } else {
                    wTvTiemFilter.setText(calendar.getYear() + "-" + months + "-" + days);
                }
                // startTime is the dashed form sent to the server, while date keeps the compact
                // form used only for the today check.
                startTime = calendar.getYear() + "-" + months + "-" + days;
                page = 1;
                requestMotionDetectionListData(null);
            }
        });
        wCalendar.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(Calendar calendar) {
                // Days whose start lies after the current time are intercepted, so future days
                // cannot be picked.
                return System.currentTimeMillis() < calendar.getTimeInMillis();
            }

            @Override
            public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {
            }
        });
        // The header starts at the calendar's current month, and selectorYear and selectorMonth
        // start from the same values so the arrow handlers count from there.
        wTvCalenderTitle.setText(wCalendar.getCurYear() + getString(R.string.calendar_year) + wCalendar.getCurMonth() + getString(R.string.calendar_month));
        selectorYear = wCalendar.getCurYear();
        selectorMonth = wCalendar.getCurMonth();
        // With a fixed device, the device filter shows that device's name, greyed out, with its
        // arrow hidden and no way to open it.
        if (deviceDetailVo != null) {
            wTvDeviceFilter.setText(deviceDetailVo.getDeviceName());
            wTvDeviceFilter.setTextColor(getResources().getColor(R.color.color_666666));
            wLyDeviceFilter.setEnabled(false);
            wImFilterDeviceTitle.setVisibility(View.GONE);
        }
        // The first request uses today without zero padding, so month 3 and day 5 give "-3-5";
        // later picks on the calendar send padded values.
        startTime = wCalendar.getCurYear() + "-" + wCalendar.getCurMonth() + "-" + wCalendar.getCurDay();
        page = 1;
        requestMotionDetectionListData(null);

        // Leaves login mode and opens the login screen, after finishing the host activity.
        wLyNoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                AppManager.finishActivity(getActivity());
                DataUtil.setLoginMode(getActivity(), false);
                LoginActivityFirst.start(getActivity());
            }
        });
    }

    @Override
    public void initView() {
        rootView.findViewById(R.id.tv_left).setVisibility(View.GONE);
        //顶部导航栏:标题,提示,点击字段
        wImSelectAll = (ImageView) rootView.findViewById(R.id.im_left);
        // The select-all button starts with its unselected image; it stays hidden until edit mode
        // shows it.
        wImSelectAll.setImageResource(R.mipmap.im_cancel_select_all);
        wImSelectAll.setOnClickListener(onClickListener);
        wTvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        // Read here, before initData runs, because initData and every request check it.
        deviceDetailVo = (DeviceDetailVo) getActivity().getIntent().getSerializableExtra("EXTRA_DATA");
        wLyDeviceFilter = (LinearLayout) rootView.findViewById(R.id.ly_device_filter);
        wViewLine = rootView.findViewById(R.id.view_line);
        wLyFilter = (LinearLayout) rootView.findViewById(R.id.ly_filter);
        wLyTypeTitle = (LinearLayout) rootView.findViewById(R.id.ly_type_title);
        wLyDeviceFilter.setOnClickListener(onClickListener);
        wLyTypeTitle.setOnClickListener(onClickListener);
        wTvDeviceFilter = (TextView) rootView.findViewById(R.id.tv_device_filter);
        wTvTypeFilter = (TextView) rootView.findViewById(R.id.tv_type_filter);
        wLyListSearch = (RelativeLayout) rootView.findViewById(R.id.ly_list_search);
        wLyListAlarm = (RelativeLayout) rootView.findViewById(R.id.ly_list_alarm);
        wTvTiemFilter = (TextView) rootView.findViewById(R.id.tv_tiem_filter);
        wTvVideoNull = (TextView) rootView.findViewById(R.id.tv_video_null);
        wLyCalendar = (RelativeLayout) rootView.findViewById(R.id.ly_calendar);
        wLyCalendar.setOnClickListener(onClickListener);
        wLyCalenderTitle = (LinearLayout) rootView.findViewById(R.id.ly_calendar_title);
        wLyCalenderTitle.setOnClickListener(onClickListener);
        wCalendar = (CalendarView) rootView.findViewById(R.id.calendar);
        wImCalenderPrevious = (ImageView) rootView.findViewById(R.id.im_calender_previous);
        wImCalenderPrevious.setOnClickListener(onClickListener);
        wTvCalenderTitle = (TextView) rootView.findViewById(R.id.tv_calender_title);
        wImCalenderNext = (ImageView) rootView.findViewById(R.id.im_calender_next);
        wImFilterTiemTitle = (ImageView) rootView.findViewById(R.id.im_filter_tiem_title);
        wImFilterDeviceTitle = (ImageView) rootView.findViewById(R.id.im_filter_device_title);
        wImFilterTypeTitle = (ImageView) rootView.findViewById(R.id.im_filter_type_title);
        wLyDelete = (RelativeLayout) rootView.findViewById(R.id.ly_delete);
        wLyDelete.setOnClickListener(onClickListener);
        wImCalenderNext.setOnClickListener(onClickListener);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // The main list is vertical and its adapter is built on motionDetectionVideolists, so the
        // list field must be updated before notifyDataSetChanged.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DetectionAllImageAdapter(getActivity(), motionDetectionVideolists);
        recyclerView.setAdapter(adapter);
        wRlNoMsg = (RelativeLayout) rootView.findViewById(R.id.rl_no_msg);
        wListSearchDevice = (RecyclerView) rootView.findViewById(R.id.list_search_device);
        wListSearchAlarm = (RecyclerView) rootView.findViewById(R.id.list_search_alarm);


        // Pull to refresh asks for page 1 and load more asks for the next page; each request
        // finishes the layout's animation itself by passing the layout along.
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setPrimaryColorsId(R.color.color_e2e2e2, R.color.color_f7f7f7);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                requestMotionDetectionListData(refreshLayout);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // page is raised before the request; onError lowers it again so a failed load
                // retries the same page number.
                page++;
                requestMotionDetectionListData(refreshLayout);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Last scroll state, read by the calendar title handler, which refuses to open the
                // calendar while the list is still moving.
                mNewState = newState;
            }
        });
        // Touching the backdrop of the open device list closes it; returning true consumes the
        // touch so it does not reach the views behind.
        wLyListSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                wLyListSearch.setVisibility(View.GONE);
                wImFilterDeviceTitle.setSelected(false);
                return true;
            }
        });
        // Same closing behaviour for the backdrop of the alarm type list.
        wLyListAlarm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                wLyListAlarm.setVisibility(View.GONE);
                wImFilterTypeTitle.setSelected(false);
                return true;
            }
        });
        wLyNoLogin = (LinearLayout) rootView.findViewById(R.id.ly_no_login);
        // In login mode the sign-in panel is shown; otherwise the edit button is shown and wired
        // to the shared click listener.
        if (DataUtil.getLoginMode(getActivity())) {
            wLyNoLogin.setVisibility(View.VISIBLE);
        } else {
            wTvRight = (ImageView) rootView.findViewById(R.id.iv_right);
            wTvRight.setVisibility(View.VISIBLE);
            wTvRight.setImageResource(R.mipmap.im_edit_normal);
            wTvRight.setOnClickListener(onClickListener);
        }
        // initData runs last, after every view it uses has been found above.
        initData();
    }

    /**
     * Page number sent as pageNo, starting at 1; filters and deletes reset it to 1, load more
     * raises it.
     */
    private int page = 1;

    /**
     * Whether the last page came back full; restored on the refresh layout when edit mode ends.
     */
    private boolean enableLoadMore;
    /*当前列表最后一条记录Id*/
    long lastId = 0L;
    /**
     * Latest scroll state of the main list, one of the RecyclerView SCROLL_STATE values.
     */
    private int mNewState;

    /**
     * Loads one page of detection records into motionDetectionVideolists using the current
     * filters. A null refreshlayout means a filter, delete or first load triggered it, so a
     * progress dialog is shown instead of the pull animation.
     */
    public void requestMotionDetectionListData(final RefreshLayout refreshlayout) {
        if (DataUtil.getLoginMode(getActivity())) {
            return;
        }
        if (refreshlayout == null) {
            DialogMaker.showProgressDialog(getActivity(), getString(R.string.str_video_loading_tips));
        }
        RequestDataBase requestDataBase = new RequestDataBase(getActivity());
        // Page 1 starts from lastId 0; later pages send the tid of the last record already shown
        // along with pageNo.
        if (page == 1) {
            lastId = 0L;
        }
        if (!TextUtils.isEmpty(startTime)) {
            requestDataBase.put("startTime", startTime);
        }

        requestDataBase.put("userId", AccountUtil.getInstance().getAccountInfo(getActivity()).getUserId());
        requestDataBase.put("pageSize", 10);
        requestDataBase.put("pageNo", page);
        requestDataBase.put("lastId", lastId);

        // Type 0 is the "all" choice and is left out, so the server applies no alarm type filter.
        if (alarmType != 0) {
            requestDataBase.put("alarmType", alarmType);
        }
        // The same type value that messagAllRead marks as read.
        requestDataBase.put("type", "3");
        requestDataBase.put("pageSize", 10);
        // A fixed device from the intent takes priority over the device chosen in the filter.
        if (deviceDetailVo != null && deviceDetailVo.getDeviceNo() != null) {
            requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        } else {
            if (!TextUtils.isEmpty(mdeviceNo)) {
                requestDataBase.put("deviceNo", mdeviceNo);
            }

        }
        Type type = new TypeToken<BaseVo<BaseListVo<List<MotionDetectionVideoBean>>>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camhub.example/api/message/list", requestDataBase, type, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String url, Object obj) {
                DialogMaker.dismissProgressDialog();
                BaseVo<BaseListVo<List<MotionDetectionVideoBean>>> baseListVoBase = (BaseVo<BaseListVo<List<MotionDetectionVideoBean>>>) obj;
                // Only code 200 updates the list; any other code leaves the list as it was.
                if (200 == baseListVoBase.getCode()) {
                    // Page 1 replaces the list; later pages append to it.
                    if (page == 1) {
                        motionDetectionVideolists.clear();
                        if (refreshlayout != null) {
                            refreshlayout.finishRefresh();
                        }
                    } else {
                        if (refreshlayout != null) {
                            refreshlayout.finishLoadMore();
                        }
                    }
                    if (baseListVoBase.getResult() != null) {
                        motionDetectionVideolists.addAll(baseListVoBase.getResult().getResult());
                        if (baseListVoBase.getResult().getResult().size() > 0) {
                            // lastId becomes the tid of the last record shown, so after records
                            // with tids 9, 7 and 4 the next page sends 4.
                            lastId = motionDetectionVideolists.get(motionDetectionVideolists.size() - 1).getTid();
                        }

                        // A page shorter than the page size of 10 is taken as the last one and
                        // turns load more off; exactly 10 keeps it on even if nothing follows.
                        if (baseListVoBase.getResult().getResult().size() < 10) {
                            enableLoadMore = false;
                        } else {
                            enableLoadMore = true;
                        }
                        // An empty list shows the no-message panel and hides the edit button, so
                        // edit mode cannot be entered with nothing to select.
                        if (motionDetectionVideolists.size() > 0) {
                            wRlNoMsg.setVisibility(View.GONE);
                            wTvRight.setVisibility(View.VISIBLE);
                        } else {
                            wTvRight.setVisibility(View.GONE);
                            wRlNoMsg.setVisibility(View.VISIBLE);
                        }
                        refreshLayout.setEnableLoadMore(enableLoadMore);
                    } else {
                        ToastUtil.showToast(getActivity(), baseListVoBase.getMessage());
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String url, Exception error) {
                DialogMaker.dismissProgressDialog();
                if (refreshlayout != null) {
                    // For load more, page is lowered back so the next attempt asks for the same
                    // page; with no refresh layout, page is left as is.
                    if (page == 1) {
                        refreshlayout.finishRefresh();
                    } else {
                        page--;
                        refreshlayout.finishLoadMore();
                    }
                }
                ToastUtil.showToast(getActivity(), R.string.str_phone_connection_failed);
            }
        });
    }

    /***
     * 获取有检测图片的日期并在日历上标记
     */
    public void requestHaveImageDate() {
        if (DataUtil.getLoginMode(getActivity())) {
            return;
        }
        // Asks for the days that have detection records, sending deviceNo only when a fixed device
        // exists, and marks each returned day on the calendar.
        RequestDataBase requestDataBase = new RequestDataBase(getActivity());
        if (deviceDetailVo != null && deviceDetailVo.getDeviceNo() != null) {
            requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        }
        Type type = new TypeToken<BaseVo<ArrayList<CloudHaveVideoDateBean>>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camhub.example/api/device/detection/count", requestDataBase, type, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String url, Object obj) {
                // Also ends any pull refresh in progress, after a delay of 1000 ms, reported as a
                // success.
                refreshLayout.finishRefresh(1000, true);
                BaseVo<ArrayList<CloudHaveVideoDateBean>> baseListVoBase = (BaseVo<ArrayList<CloudHaveVideoDateBean>>) obj;
                if (200 == baseListVoBase.getCode()) {
                    Map<String, Calendar> map = new HashMap<>();
                    for (int s = 0; s < baseListVoBase.getResult().size(); s++) {
                        // Day strings are cut by position: characters 0 to 4 give the year, 5 to 7
                        // the month and 8 to 10 the day, so the text must put four year digits
                        // first with one separator before the month and one before the day.
                        int year = Integer.parseInt(baseListVoBase.getResult().get(s).getDay().substring(0, 4));
                        int month = Integer.parseInt(baseListVoBase.getResult().get(s).getDay().substring(5, 7));
                        int day = Integer.parseInt(baseListVoBase.getResult().get(s).getDay().substring(8, 10));
                        Calendar calendar = getSchemeCalendar(year, month, day, 0xFF40db25, "");
                        // Keyed by the Calendar's toString form, so several entries for the same
                        // day collapse into one mark; a second equal Calendar is built for the
                        // value.
                        map.put(calendar.toString(), getSchemeCalendar(year, month, day, 0xFF40db25, ""));
                    }
                    // Hands the whole set of marked days to the calendar in one call.
                    wCalendar.setSchemeDate(map);
                }
            }

            @Override
            public void onError(String url, Exception error) {
                ToastUtil.showToast(getActivity(), R.string.str_phone_connection_failed);
            }
        });
    }


    /**
     * Deletes the records collected in removeMsg on the server by their tids, then removes them
     * from the list and returns the screen to normal mode.
     */
    private void dels(JSONArray jsonArray) {
        DialogMaker.showProgressDialog(getActivity(), getString(R.string.str_submitting));
        RequestDataBase requestDataBase = new RequestDataBase(getActivity());
        requestDataBase.put("ids", jsonArray);
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(getActivity())) {
            return;
        }
        HttpUtil.getInstance().post("https://api.camhub.example/api/message/batch/delete", requestDataBase, type, new HttpCallback() {

            @Override
            public void onSuccess(String url, Object obj) {
                DialogMaker.dismissProgressDialog();
                BaseVo<BaseListVo<List<MotionDetectionVideoBean>>> baseListVoBase = (BaseVo<BaseListVo<List<MotionDetectionVideoBean>>>) obj;
                if (200 == baseListVoBase.getCode()) {
                    if (removeMsg != null) {
                        // removeMsg holds the same objects the delete handler took from this list,
                        // so removeAll finds them.
                        motionDetectionVideolists.removeAll(removeMsg);
                    }
                    // Remaining records leave edit mode in place; an emptied list is reloaded from
                    // page 1 so any further records show.
                    if (motionDetectionVideolists.size() > 0) {
                        for (int i = 0; i < motionDetectionVideolists.size(); i++) {
                            motionDetectionVideolists.get(i).setEdit(false);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        page = 1;
                        requestMotionDetectionListData(null);
                    }
                    // Normal mode is restored the same way as the exit branch of the edit button:
                    // images reset, delete bar hidden, filters shown and refresh re-enabled.
                    wTvRight.setSelected(false);
                    wTvRight.setImageResource(R.mipmap.im_edit_normal);
                    wImSelectAll.setSelected(false);
                    wImSelectAll.setImageResource(R.mipmap.im_cancel_select_all);
                    wImSelectAll.setVisibility(View.GONE);
                    wLyDelete.setVisibility(View.GONE);
                    wLyFilter.setVisibility(View.VISIBLE);
                    refreshLayout.setEnableRefresh(true);
                    refreshLayout.setEnableLoadMore(enableLoadMore);
                    // The device filter reopens only without a fixed device and with at least one
                    // device besides the All row.
                    if (deviceDetailVo == null && deviceDataLists.size() > 1) {
                        wLyDeviceFilter.setEnabled(true);
                        wTvDeviceFilter.setTextColor(getResources().getColor(R.color.color_373737));
                    } else {
                        wLyDeviceFilter.setEnabled(false);
                    }
                    wLyCalenderTitle.setEnabled(true);
                    // Posts the same string as leaving edit mode through the edit button, pairing
                    // with "bottom_tab_gone" posted on entering it.
                    EventBus.getDefault().post("bottom_tab_visible");
                    ToastUtil.showToast(getActivity(), R.string.str_del_success);
                } else {
                    ToastUtil.showToast(getActivity(), baseListVoBase.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception error) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(getActivity(), R.string.str_submit_failure);
            }
        });
    }

    /**
     * 加载所有设备
     */
    private void loadDataDevice() {
        if (DataUtil.getLoginMode(getActivity())) {
            return;
        }
        // Rebuilds the list so the All row, selected and with no device number, sits at index 0
        // before the server's devices.
        deviceDataLists.clear();
        DeviceVo deviceVos;
        deviceVos = new DeviceVo();
        deviceVos.setDeviceName(getString(R.string.str_all));
        deviceVos.setSelect(true);
        deviceDataLists.add(deviceVos);
        Type type = new TypeToken<BaseVo<List<DeviceVo>>>() {
        }.getType();
        // Asks for the user's devices; the response is appended after the All row and the filter
        // adapter is redrawn.
        HttpUtil.getInstance().get(String.format("https://api.camhub.example/api/owner/homes", AccountUtil.getInstance().getAccountInfo(getActivity()).getUserId()), type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object obj) {
                BaseVo<List<DeviceVo>> huMixDeviceListVO = (BaseVo<List<DeviceVo>>) obj;
                List<DeviceVo> listBaseVo = huMixDeviceListVO.getResult();
                if (listBaseVo != null) {
                    deviceDataLists.addAll(listBaseVo);
                    rlSearchDeviceAdapter.notifyDataSetChanged();
                    // The first device with pid "00230001" sets isMenLin and inserts type "2" at
                    // index 2, or at the end if fewer than two types exist; "0", "1", "3" becomes
                    // "0", "1", "2", "3".
                    for (DeviceVo deviceVo : listBaseVo) {
                        if (!isMenLin && "00230001".equals(deviceVo.getPid())) {
                            isMenLin = true;
                            AlarmType menLinType = new AlarmType();
                            menLinType.setmType("2");
                            menLinType.setIsSelect(false);
                            alarmTypes.add(Math.min(2, alarmTypes.size()), menLinType);
                            rlSearchAlarmTypeAdapter.notifyDataSetChanged();
                        }
                    }
                    // Only the All row present: the device filter is greyed out, cannot be opened
                    // and loses its arrow.
                    if (deviceDataLists.size() < 2) {
                        wTvDeviceFilter.setTextColor(getResources().getColor(R.color.color_666666));
                        wLyDeviceFilter.setEnabled(false);
                        wImFilterDeviceTitle.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String url, Exception error) {
                ToastUtil.showToast(getActivity(), R.string.str_submit_failure);
            }
        });
    }

    /**
     * 全部消息已读
     */
    private void messagAllRead() {
        if (DataUtil.getLoginMode(getActivity())) {
            return;
        }
        RequestDataBase requestDataBase = new RequestDataBase(getActivity());
        // Marks all type 3 messages read, limited to the fixed device when one exists.
        requestDataBase.put("type", 3);//动检一直为3
        if (deviceDetailVo != null) {
            requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        }
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camhub.example/api/message/type/read", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object obj) {
                DialogMaker.dismissProgressDialog();
                BaseVo datas = (BaseVo) obj;
                if (200 == datas.getCode()) {
                    Log.d("消息已读--------》", "成功");
                    // The unread count is fetched only after the read succeeds, so the stored
                    // count already reflects this read.
                    loadNewMessageData();
                } else {
                    ToastUtil.showToast(getActivity(), datas.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception error) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(getActivity(), R.string.str_submit_failure);
            }
        });
    }

    /**
     * One listener for the toolbar buttons, filter headers, calendar backdrop, calendar arrows and
     * delete bar, told apart by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ly_delete:
                    // Collects checked tids for the request and the matching records for local
                    // removal; removeMsg is a fresh list on each tap so earlier picks do not carry
                    // over.
                    JSONArray unreadIds = new JSONArray();
                    removeMsg = new ArrayList<>();
                    for (MotionDetectionVideoBean bean : motionDetectionVideolists) {
                        if (bean.isChecked()) {
                            unreadIds.put(bean.getTid());
                            removeMsg.add(bean);
                        }
                    }
                    // With nothing checked, a toast is shown instead of the confirmation dialog.
                    if (unreadIds.length() > 0) {
                        showDelDialog(unreadIds);
                    } else {
                        ToastUtil.showToast(getActivity(), R.string.str_no_data);
                    }
                    break;
                case R.id.ly_device_filter:
                    // The filter panels are exclusive: opening the device list closes the calendar
                    // and the alarm type list and clears their header states.
                    if (wLyListSearch.getVisibility() == View.VISIBLE) {
                        wLyListSearch.setVisibility(View.GONE);
                        wImFilterDeviceTitle.setSelected(false);
                    } else {
                        wLyListSearch.setVisibility(View.VISIBLE);
                        wImFilterDeviceTitle.setSelected(true);
                        wLyCalenderTitle.setSelected(false);
                        wImFilterTiemTitle.setSelected(false);
                        wLyCalendar.setVisibility(View.GONE);
                        wLyListAlarm.setVisibility(View.GONE);
                        wImFilterTypeTitle.setSelected(false);
                    }
                    break;
                case R.id.ly_type_title:
                    // Same toggle for the alarm type list, closing the calendar and the device
                    // list.
                    if (wLyListAlarm.getVisibility() == View.VISIBLE) {
                        wLyListAlarm.setVisibility(View.GONE);
                        wImFilterTypeTitle.setSelected(false);
                    } else {
                        wLyListAlarm.setVisibility(View.VISIBLE);
                        wImFilterTypeTitle.setSelected(true);
                        wLyCalenderTitle.setSelected(false);
                        wImFilterTiemTitle.setSelected(false);
                        wLyCalendar.setVisibility(View.GONE);
                        wLyListSearch.setVisibility(View.GONE);
                        wImFilterDeviceTitle.setSelected(false);
                    }
                    break;
                // Tapping the calendar backdrop closes the calendar and clears its header state.
                case R.id.ly_calendar:
                    wLyCalenderTitle.setSelected(false);
                    wLyCalendar.setVisibility(View.GONE);
                    break;
                case R.id.ly_calendar_title:
                    // A second tap on the open calendar header closes it.
                    if (wLyCalenderTitle.isSelected()) {
                        wLyCalenderTitle.setSelected(false);
                        wImFilterTiemTitle.setSelected(false);
                        wLyCalendar.setVisibility(View.GONE);
                        break;
                    }
                    // Opening is refused while the list is scrolling, using the state saved by the
                    // scroll listener; the return ends the method just as a break would.
                    if (mNewState != RecyclerView.SCROLL_STATE_IDLE) {
                        ToastUtil.showToast(getActivity(), getString(R.string.sliding_prompt));
                        return;
                    }
                    wLyCalenderTitle.setSelected(true);
                    wImFilterTiemTitle.setSelected(true);
                    wLyCalendar.setVisibility(View.VISIBLE);
                    // The selectable range ends at the calendar's current day and is set again on
                    // each opening.
                    wCalendar.setSelectCalendarRange(2010, 1, 1, wCalendar.getCurYear(), wCalendar.getCurMonth(), wCalendar.getCurDay());
                    wLyListSearch.setVisibility(View.GONE);
                    wImFilterDeviceTitle.setSelected(false);
                    wLyListAlarm.setVisibility(View.GONE);
                    wImFilterTypeTitle.setSelected(false);
                    break;
                case R.id.iv_right:
                    // Edit mode is tracked by the selected state of the edit button.
                    if (wTvRight.isSelected()) {
                        // Leaving edit mode: rows drop their edit state, refresh is turned back
                        // on, load more gets its saved value and the filters unlock.
                        for (int i = 0; i < motionDetectionVideolists.size(); i++) {
                            motionDetectionVideolists.get(i).setEdit(false);
                        }
                        wTvRight.setSelected(false);
                        wTvRight.setImageResource(R.mipmap.im_edit_normal);
                        refreshLayout.setEnableRefresh(true);
                        refreshLayout.setEnableLoadMore(enableLoadMore);
                        // The device filter unlocks only without a fixed device and with at least
                        // one device besides the All row.
                        if (deviceDetailVo == null && deviceDataLists.size() > 1) {
                            wLyDeviceFilter.setEnabled(true);
                            wTvDeviceFilter.setTextColor(getResources().getColor(R.color.color_373737));
                        } else {
                            wLyDeviceFilter.setEnabled(false);
                        }
                        wLyCalenderTitle.setEnabled(true);
                        wTvTiemFilter.setTextColor(getResources().getColor(R.color.color_373737));
                        wLyDelete.setVisibility(View.GONE);
                        wImSelectAll.setVisibility(View.GONE);
                        wImSelectAll.setImageResource(R.mipmap.im_cancel_select_all);
                        EventBus.getDefault().post("bottom_tab_visible");
                    } else {
                        // Entering edit mode shows every row unchecked, turns off pull refresh and
                        // load more, locks the device and time filters and closes any open panel
                        // while records are picked.
                        for (int i = 0; i < motionDetectionVideolists.size(); i++) {
                            motionDetectionVideolists.get(i).setEdit(true);
                            motionDetectionVideolists.get(i).setChecked(false);
                        }
                        refreshLayout.setEnableRefresh(false);
                        refreshLayout.setEnableLoadMore(false);
                        wLyDeviceFilter.setEnabled(false);
                        wLyCalenderTitle.setEnabled(false);
                        wTvDeviceFilter.setTextColor(getResources().getColor(R.color.color_666666));
                        wTvTiemFilter.setTextColor(getResources().getColor(R.color.color_666666));
                        wLyDelete.setVisibility(View.VISIBLE);
                        wTvRight.setSelected(true);
                        wTvRight.setImageResource(R.mipmap.im_edit);
                        wLyListSearch.setVisibility(View.GONE);
                        wImFilterDeviceTitle.setSelected(false);
                        wLyCalenderTitle.setSelected(false);
                        wImFilterTiemTitle.setSelected(false);
                        wLyCalendar.setVisibility(View.GONE);
                        wImSelectAll.setVisibility(View.VISIBLE);
                        EventBus.getDefault().post("bottom_tab_gone");
                    }
                    // Both branches change row flags, so the adapter is redrawn after either.
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.im_left:
                    // Select-all toggles every row's checked flag together and swaps the button
                    // image to match.
                    if (wImSelectAll.isSelected()) {
                        for (int i = 0; i < motionDetectionVideolists.size(); i++) {
                            motionDetectionVideolists.get(i).setChecked(false);
                        }
                        wImSelectAll.setSelected(false);
                        wImSelectAll.setImageResource(R.mipmap.im_cancel_select_all);
                    } else {
                        for (int i = 0; i < motionDetectionVideolists.size(); i++) {
                            motionDetectionVideolists.get(i).setChecked(true);
                        }
                        wImSelectAll.setSelected(true);
                        wImSelectAll.setImageResource(R.mipmap.im_select_all);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.im_calender_previous:
                    // Month arithmetic wraps: month 1 going back becomes month 12 of the previous
                    // year.
                    wCalendar.scrollToPre(true);
                    selectorMonth -= 1;
                    if (selectorMonth == 0) {
                        selectorYear -= 1;
                        selectorMonth = 12;
                    }
                    wTvCalenderTitle.setText(selectorYear + getString(R.string.calendar_year) + selectorMonth + getString(R.string.calendar_month));
                    // The previous arrow hides when the offset reaches 0, and the next arrow shows
                    // again since a step forward is now possible.
                    clickTag--;
                    if (clickTag == 0) {
                        wImCalenderPrevious.setVisibility(View.GONE);
                    }
                    wImCalenderNext.setVisibility(View.VISIBLE);
                    break;
                case R.id.im_calender_next:
                    // Month 12 going forward becomes month 1 of the next year.
                    wCalendar.scrollToNext(true);
                    selectorMonth += 1;
                    if (selectorMonth == 13) {
                        selectorYear += 1;
                        selectorMonth = 1;
                    }
                    wTvCalenderTitle.setText(selectorYear + getString(R.string.calendar_year) + selectorMonth + getString(R.string.calendar_month));
                    // The next arrow hides when the offset reaches 2, and the previous arrow shows
                    // again.
                    clickTag++;
                    if (clickTag == 2) {
                        wImCalenderNext.setVisibility(View.GONE);
                    }
                    wImCalenderPrevious.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 删除
     *
     * @param unreadIds
     */
    private void showDelDialog(JSONArray unreadIds) {
        // Only the confirm button sends the delete; cancel just closes the dialog, and the next
        // tap on the delete bar replaces removeMsg.
        new AlertDialog.Builder(getActivity()).setTitle(R.string.str_tip).setMessage(getString(
                R.string.str_del_all_image)).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dels(unreadIds);
            }
        }).setNegativeButton(R.string.str_cancel, null).show();
    }

    /**
     * Builds a Calendar entry for one day with a scheme color and text, used as a mark by
     * setSchemeDate.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(text);
        return calendar;
    }

    /**
     * 加载未读消息数
     */
    private void loadNewMessageData() {
        // Fetches the count of unread messages for the user, sent with read 0, and stores its
        // toString form through AccountUtil; error responses are ignored.
        Type type = new TypeToken<BaseVo<MsgUnreadVo>>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(getActivity());
        requestDataBase.put("userId", AccountUtil.getInstance().getAccountInfo(getActivity()).getUserId());
        requestDataBase.put("read", 0);
        HttpUtil.getInstance().post("https://api.camhub.example/api/message/getMsgCount", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object obj) {
                if (obj == null) {
                    return;
                }
                BaseVo<MsgUnreadVo> messageUnread = (BaseVo<MsgUnreadVo>) obj;
                if (200 == messageUnread.getCode() && messageUnread.getResult() != null) {
                    MsgUnreadVo unreadVo = messageUnread.getResult();
                    if (unreadVo != null) {
                        try {
                            // Any exception while storing is swallowed, so this call never reaches
                            // the caller as an error.
                            AccountUtil.getInstance().saveUnreadMsg(getActivity(), unreadVo.toString());
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public void onError(String url, Exception error) {
            }
        });
    }

    /**
     * 删除单条消息
     *
     * @param tid
     */
    private void messageDel(long tid, int position) {
        // Deletes one record by id and, on success, reloads the list from page 1 with its own
        // progress dialog.
        DialogMaker.showProgressDialog(getActivity(), getString(R.string.str_submitting));
        RequestDataBase requestDataBase = new RequestDataBase(getActivity());
        requestDataBase.put("id", tid);
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(getActivity())) {
            return;
        }
        HttpUtil.getInstance().post("https://api.camhub.example/api/message/delete", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object obj) {
                DialogMaker.dismissProgressDialog();
                BaseVo<BaseListVo<List<MotionDetectionVideoBean>>> baseListVoBase = (BaseVo<BaseListVo<List<MotionDetectionVideoBean>>>) obj;
                if (200 == baseListVoBase.getCode()) {
                    // The reload from page 1 replaces the whole list, so the deleted row
                    // disappears with it and lastId restarts at 0.
                    page = 1;
                    requestMotionDetectionListData(null);
                    ToastUtil.showToast(getActivity(), R.string.str_del_success);
                } else {
                    ToastUtil.showToast(getActivity(), baseListVoBase.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception error) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(getActivity(), R.string.str_submit_failure);
            }
        });
    }
}
